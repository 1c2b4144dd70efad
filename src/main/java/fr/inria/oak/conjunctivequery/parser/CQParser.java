/*
 * Reads a whole Reader into one string, then parses it with a hand-written lexer and a
 * recursive-descent parser that share the fields text, pos, kind, image and tokenStart. The lexer
 * method always leaves the next unconsumed token in kind and image, so it must run once before the
 * first check, and every parsing step that consumes a token calls it again. Queries are stored
 * under their names in input order; a repeated name replaces the earlier query but keeps the
 * earlier position. Errors report the line and column of the current token's start.
 */
package fr.inria.oak.conjunctivequery.parser;

import fr.inria.oak.conjunctivequery.BlankNode;
import fr.inria.oak.conjunctivequery.ConjunctiveQuery;
import fr.inria.oak.conjunctivequery.Constant;
import fr.inria.oak.conjunctivequery.Term;
import fr.inria.oak.conjunctivequery.TriplePattern;
import fr.inria.oak.conjunctivequery.Variable;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a file of named conjunctive queries, in the form that Query.toString prints:
 * 
 * <pre>
 * # a comment, to the end of the line
 * q1 := DISTINCT | &lt;$X, $Y&gt; :- triple($X, &lt;http://a#p&gt;, $Y), triple($X, rdf:type, "literal");
 * </pre>
 * 
 * Terms are variables ($X), blank nodes (_:b), literals ("..."), URIs (&lt;...&gt;) and prefixed
 * URIs (prefix:local). Each query may start with COUNT and DISTINCT modifiers, each followed by |.
 */
public class CQParser implements CQParserConstants {
	private final Reader input;
	private String text;
	private int pos;
	/**
	 * Kind and text of the lookahead token; tokenStart is where it begins in text.
	 */
	private int kind;
	private String image;
	private int tokenStart;

	public CQParser(Reader input) {
		this.input = input;
	}

	/**
	 * Parses the whole input.
	 * 
	 * @return the queries by name, in the order of the input
	 * @throws ParseException if the input does not follow the syntax, or cannot be read
	 */
	public Map<String, ConjunctiveQuery> parse() throws ParseException {
		text = read();
		pos = 0;
		Map<String, ConjunctiveQuery> queries = new LinkedHashMap<String, ConjunctiveQuery>();
		// Loads the first lookahead token; an empty or comment-only input yields no queries.
		next();
		while (kind != EOF) {
			String name = expect(QUERY_NAME);
			expect(NAME_SEP);
			List<ConjunctiveQuery.ResultModifiers> modifiers = new ArrayList<ConjunctiveQuery.ResultModifiers>();
			while (kind == RESULT_MOD_COUNT || kind == RESULT_MOD_DISTINCT) {
				// The token text, exactly COUNT or DISTINCT, is used as the enum constant name.
				modifiers.add(ConjunctiveQuery.ResultModifiers.valueOf(image));
				next();
				expect(RESULT_MOD_SEP);
			}
			expect(LANGLE);
			List<Term> head = new ArrayList<Term>();
			// A head may be empty, as in <>, but the body needs at least one triple.
			if (kind != RANGLE) {
				head.add(term());
				while (kind == COMMA) {
					next();
					head.add(term());
				}
			}
			expect(RANGLE);
			expect(RULE_SEP);
			List<TriplePattern> body = new ArrayList<TriplePattern>();
			body.add(triple());
			while (kind == COMMA) {
				next();
				body.add(triple());
			}
			expect(EOQ);
			ConjunctiveQuery query = new ConjunctiveQuery(head, body);
			query.setResultModifiers(modifiers);
			queries.put(name, query);
		}
		return queries;
	}

	private TriplePattern triple() throws ParseException {
		expect(TRIPLE_REL);
		expect(LPAREN);
		Term subject = term();
		expect(COMMA);
		Term property = term();
		expect(COMMA);
		Term object = term();
		expect(RPAREN);
		return new TriplePattern(subject, property, object);
	}

	private Term term() throws ParseException {
		// The image is saved before next() replaces it with the following token.
		String value = image;
		switch (kind) {
		case VARIABLE:
			next();
			return new Variable(value);
		case BLANK_NODE:
			next();
			return new BlankNode(value);
		case LITERAL:
			next();
			return new Constant.Literal(value);
		case URI:
			next();
			// The angle brackets are stripped from a URI, while a prefixed URI is kept as written.
			return new Constant.URI(value.substring(1, value.length() - 1));
		case QURI:
			next();
			return new Constant.QURI(value);
		default:
			throw error("a term");
		}
	}

	private String expect(int expected) throws ParseException {
		if (kind != expected) {
			throw error(tokenImage[expected]);
		}
		String value = image;
		next();
		return value;
	}

	private ParseException error(String expected) {
		// At end of input the image is empty, so the token's display name is printed instead.
		return new ParseException("Encountered " + (kind == EOF ? tokenImage[EOF] : "\"" + image + "\"")
				+ " at " + position() + ". Was expecting " + expected);
	}

	private String read() throws ParseException {
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[8192];
		try {
			for (int n = input.read(buffer); n >= 0; n = input.read(buffer)) {
				result.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
		return result.toString();
	}

	/**
	 * Reads the next token into kind and image, skipping white space and comments.
	 */
	private void next() throws ParseException {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// A comment stops before its newline, which the loop then skips as white space.
			if (c == '#') {
				while (pos < text.length() && text.charAt(pos) != '\n') {
					pos++;
				}
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else {
				break;
			}
		}
		tokenStart = pos;
		if (pos >= text.length()) {
			kind = EOF;
			image = "";
			return;
		}
		char c = text.charAt(pos);
		// Two-character separators are tested first; a lone ':' matches nothing and ends in a
		// lexical error.
		if (text.startsWith(":=", pos)) {
			token(NAME_SEP, 2);
		} else if (text.startsWith(":-", pos)) {
			token(RULE_SEP, 2);
		} else if (c == ';') {
			token(EOQ, 1);
		} else if (c == '|') {
			token(RESULT_MOD_SEP, 1);
		} else if (c == '(') {
			token(LPAREN, 1);
		} else if (c == ')') {
			token(RPAREN, 1);
		} else if (c == ',') {
			token(COMMA, 1);
		} else if (c == '>') {
			token(RANGLE, 1);
		} else if (c == '<') {
			int end = pos + 1;
			while (end < text.length() && isUriChar(text.charAt(end))) {
				end++;
			}
			// a URI has at least one character and no '$' at its start, so that a head such as
			// <$X> reads as brackets around a variable
			if (end > pos + 1 && end < text.length() && text.charAt(end) == '>' && text.charAt(pos + 1) != '$') {
				token(URI, end + 1 - pos);
			} else {
				token(LANGLE, 1);
			}
		} else if (c == '"') {
			int end = pos + 1;
			while (end < text.length() && text.charAt(end) != '"') {
				// A backslash skips the next character, so \" does not close the literal; the
				// image keeps the quotes and escapes.
				end += text.charAt(end) == '\\' ? 2 : 1;
			}
			if (end >= text.length()) {
				throw lexicalError();
			}
			token(LITERAL, end + 1 - pos);
		} else if (c == '$') {
			token(VARIABLE, 1 + nameLength(pos + 1));
		} else if (text.startsWith("_:", pos)) {
			token(BLANK_NODE, 2 + nameLength(pos + 2));
		} else if (isNameChar(c)) {
			// A name followed by ':' and a letter or digit is a prefixed URI, e.g. rdf:type; "_:"
			// is tested before this so blank nodes are not read this way.
			int end = pos + nameLength(pos);
			if (end + 1 < text.length() && text.charAt(end) == ':'
					&& Character.isLetterOrDigit(text.charAt(end + 1))) {
				end += 1 + nameLength(end + 1);
				token(QURI, end - pos);
			} else {
				String word = text.substring(pos, end);
				// Keywords are case-sensitive and reserved: "triple" can never be a query name,
				// while "Count" is one.
				token(word.equals("triple") ? TRIPLE_REL : word.equals("COUNT") ? RESULT_MOD_COUNT
						: word.equals("DISTINCT") ? RESULT_MOD_DISTINCT : QUERY_NAME, end - pos);
			}
		} else {
			throw lexicalError();
		}
		// A bare "$" or "_:" with no name after it is rejected.
		if (kind == VARIABLE && image.length() == 1 || kind == BLANK_NODE && image.length() == 2) {
			throw lexicalError();
		}
	}

	private void token(int tokenKind, int length) {
		kind = tokenKind;
		image = text.substring(pos, pos + length);
		pos += length;
	}

	private int nameLength(int from) {
		int end = from;
		while (end < text.length() && isNameChar(text.charAt(end))) {
			end++;
		}
		return end - from;
	}

	private ParseException lexicalError() {
		return new ParseException("Lexical error at " + position() + ": unexpected \""
				+ (pos < text.length() ? text.charAt(pos) : text.charAt(tokenStart)) + "\"");
	}

	private String position() {
		int lineStart = text.lastIndexOf('\n', tokenStart - 1) + 1;
		int line = 1;
		for (int i = 0; i < lineStart; i++) {
			if (text.charAt(i) == '\n') {
				line++;
			}
		}
		return "line " + line + ", column " + (tokenStart - lineStart + 1);
	}

	private static boolean isNameChar(char c) {
		// '-' and '.' count as name characters, so "q-1.a" is a single name.
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
	}

	private static boolean isUriChar(char c) {
		// White space and control characters end a URI, as do the listed characters; ',' and '$'
		// among them keep a head like <$X, $Y> from reading as a URI.
		return c > ' ' && "<>\"{}|^`\\,$".indexOf(c) < 0;
	}
}
