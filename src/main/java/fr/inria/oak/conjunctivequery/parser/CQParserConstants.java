/*
 * Maps each token kind to its integer code, and holds a display string for every kind in
 * tokenImage, indexed by that code. Codes 1 to 4 have display strings for space, tab, newline and
 * carriage return but no named constant. DEFAULT names a lexical state, not a token kind, so its
 * sharing the value 0 with EOF is not a clash.
 */
package fr.inria.oak.conjunctivequery.parser;

public interface CQParserConstants
{
	public int EOF             = 0;
	public int COMMENT         = 5;
	public int EOQ             = 6;
	public int NAME_SEP        = 7;
	public int RESULT_MOD_SEP  = 8;
	public int RESULT_MOD_COUNT = 9;
	public int RESULT_MOD_DISTINCT = 10;
	public int LANGLE          = 11;
	public int RANGLE          = 12;
	public int RULE_SEP        = 13;
	public int TRIPLE_REL      = 14;
	public int LPAREN          = 15;
	public int RPAREN          = 16;
	public int COMMA           = 17;
	public int PARENT_CHILD_EDGE   = 18;
	public int ASC_DESC_EDGE    = 19;
	public int ATTRIBUTE_PREFIX = 20;
	public int QUOTE           = 21;
	public int LBRACKET        = 22;
	public int RBRACKET        = 23;
	public int LBRACE          = 24;
	public int RBRACE          = 25;
	public int EQUALS          = 26;
	public int BLANK_NODE_PREFIX = 27;
	public int VAR_PREFIX      = 28;
	public int QUERY_NAME      = 29;
	public int VARIABLE        = 30;
	public int BLANK_NODE      = 31;
	public int LITERAL         = 32;
	public int URI             = 33;
	public int QURI            = 34;
	public int DEFAULT         = 0;
	/**
	 * Each entry's index is its token code, so entries must stay in code order, from EOF at 0 up
	 * to QURI at 34.
	 */
	public String[] tokenImage = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"<COMMENT>",
		"\";\"",
		"\":=\"",
		"\"|\"",
		"\"COUNT\"",
		"\"DISTINCT\"",
		"\"<\"",
		"\">\"",
		"\":-\"",
		"\"triple\"",
		"\"(\"",
		"\")\"",
		"\",\"",
		"\"/\"",
		"\"//\"",
		"\"@\"",
		"\"\\\"\"",
		"\"[\"",
		"\"]\"",
		"\"{\"",
		"\"}\"",
		"\"=\"",
		"\"_:\"",
		"\"$\"",
		"<QUERY_NAME>",
		"<VARIABLE>",
		"<BLANK_NODE>",
		"<LITERAL>",
		"<URI>",
		"<QURI>",
	};
}
