/*
 * Estimates the cost of a whole fragmentation or of a single fragment by translating it to SQL and
 * asking PostgreSQL for the planner's estimated total cost through EXPLAIN, so the query itself is
 * never executed. Both public getCost overloads end in the private getCost(String), and each
 * checked failure from translation or JDBC is rethrown wrapped in CostFunctionException. Every
 * dependency is supplied once through the constructor and held in final fields.
 */
package fr.inria.oak.qf;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import fr.inria.oak.conjunctivequery.exceptions.InvalidQueryException;
import fr.inria.oak.db.DatabaseHandler;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslator;
import fr.inria.oak.fqe.sqlt.FragmentationSqlTranslatorFactory;
import fr.inria.oak.fqe.sqlt.ImmutablePropertyException;
import fr.inria.oak.fqe.sqlt.InexistentHeadTermException;
import fr.inria.oak.fqe.sqlt.QueryBodyCoverageException;
import fr.inria.oak.fqe.sqlt.SqlSyntax;
import fr.inria.oak.fqe.sqlt.TimedFragmentationTranslation;
import fr.inria.oak.fqe.sqlt.UnsupportedSqlSyntaxException;
import fr.inria.oak.reformulator.reasoning.Reasoner;
import fr.inria.oak.reformulator.reasoning.ReasonerException;
import fr.inria.oak.sqlt.QueryConversionException;
import fr.inria.oak.sqlt.SQLTranslator;
import fr.inria.oak.utils.DatabaseUtils;

import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 * Class that represents the cost function based on cost in PostgreSQL.
 * 
 *  
 * 
 */
public class PostgresCostFunction implements CostFunction {

  /** Handler used to query the database. */
  private final DatabaseHandler dbHandler;

  /** SQL syntax used to translate fragmentations. */
  private final SqlSyntax sqlSyntax;

  /** Reasoner used to reason the queries. */
  private final Reasoner reasoner;

  /** Used to form the queries from fragments. */
  private final SQLTranslator sqlTranslator;

  /** The table with triples encoded to their URIs. */
  private final String encodedTriplesTableName;

  /** Distinct flag passed to the translator for the main query. */
  private final boolean mainQueryDistinctFlag;

  /**
   * Constructor.
   */
  public PostgresCostFunction(
      DatabaseHandler dbHandler,
      SqlSyntax sqlSyntax,
      Reasoner reasoner,
      SQLTranslator sqlTranslator,
      String encodedTriplesTableName,
      boolean mainQueryDistinctFlag
      ) {
    // Only references are stored; the handler, reasoner and translator are shared with the caller
    // and not owned here.
    this.dbHandler = dbHandler;
    this.sqlSyntax = sqlSyntax;
    this.reasoner = reasoner;
    this.sqlTranslator = sqlTranslator;
    this.encodedTriplesTableName = encodedTriplesTableName;
    this.mainQueryDistinctFlag = mainQueryDistinctFlag;
  }

  @Override
  public CostFunctions getCostFunctionName() {
    return CostFunctions.POSTGRESQL;
  }

  @Override
  public Double getCost(Fragmentation fragmentation) throws CostFunctionException {
    // Initialised to null because it is assigned inside the try block; each catch rethrows, so it
    // is set whenever execution reaches generateQuery.
    FragmentationSqlTranslator fragmentationSqlTranslator = null;
    try {
      // The factory picks the translator for the configured SQL syntax and gives it the reasoner,
      // the main-query distinct flag and the encoded triples table.
      fragmentationSqlTranslator = FragmentationSqlTranslatorFactory
          .createFragmentationSqlTranslator(
              sqlSyntax,
              reasoner,
              sqlTranslator,
              fragmentation,
              mainQueryDistinctFlag,
              encodedTriplesTableName
              );
    }
    catch (UnsupportedSqlSyntaxException e) {
      throw new CostFunctionException(e);
    }
    catch (QueryBodyCoverageException e) {
      throw new CostFunctionException(e);
    }
    // A fresh timing record is required by generateQuery, but only the returned SQL string is used
    // here.
    TimedFragmentationTranslation benchmark = new TimedFragmentationTranslation();
    String sqlQuery;
    try {
      sqlQuery = fragmentationSqlTranslator.generateQuery(benchmark);
    }
    catch (InvalidQueryException e) {
      throw new CostFunctionException(e);
    }
    catch (InexistentHeadTermException e) {
      throw new CostFunctionException(e);
    }
    catch (QueryConversionException e) {
      throw new CostFunctionException(e);
    }
    catch (ImmutablePropertyException e) {
      throw new CostFunctionException(e);
    }
    catch (ReasonerException e) {
      throw new CostFunctionException(e);
    }
    try {
      return getCost(sqlQuery);
    }
    catch (SQLException e) {
      throw new CostFunctionException(e);
    }
  }

  @Override
  public Double getCost(Fragment fragment, Fragmentation fragmentation)
      throws CostFunctionException {
    String sqlQuery;
    try {
      // A single fragment is translated by the plain SQLTranslator from its query within the
      // fragmentation, without the reasoner or the distinct flag used on the whole-fragmentation
      // path.
      sqlQuery = sqlTranslator.translate(fragment.getQuery(fragmentation));
    }
    catch (QueryConversionException e) {
      throw new CostFunctionException(e);
    }
    try {
      return getCost(sqlQuery);
    }
    catch (SQLException e) {
      throw new CostFunctionException(e);
    }
  }

  /**
   * Returns cost of the query from an SQL query.
   * 
   * @param sqlQuery
   *          an SQL query
   * 
   * @return cost of the query
   * 
   * @throws SQLException
   */
  private Double getCost(String sqlQuery) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    String jsonPlan;
    try {
      stmt = dbHandler.createStatement(1);
      // EXPLAIN only plans the statement, and FORMAT JSON returns the whole plan as one text value
      // in the first column of the first row.
      rs = stmt.executeQuery("EXPLAIN (FORMAT JSON) " + sqlQuery);
      rs.next();
      jsonPlan = rs.getString(1);
    }
    finally {
      // Runs even when the query or the read throws, closing the result set before its statement.
      DatabaseUtils.tryClose(rs);
      DatabaseUtils.tryClose(stmt);
    }

    // The anonymous TypeToken subclass captures the generic type so that Gson can parse the
    // top-level JSON array into a collection.
    Type type = new TypeToken<Collection<JsonElement>>() {
    }.getType();
    Collection<JsonElement> plans = new Gson().fromJson(jsonPlan, type);
    // PostgreSQL's JSON output is an array whose first object holds the root plan node under
    // "Plan". For example, [{"Plan": {"Total Cost": 1234.5}}] yields 1234.5, the planner's
    // estimated cost in its own units.
    return plans.iterator().next().getAsJsonObject().get("Plan").getAsJsonObject()
        .get("Total Cost").getAsDouble();
  }

}
