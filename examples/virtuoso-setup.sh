#!/usr/bin/env bash
# Installs (if missing) and starts a Virtuoso server on 127.0.0.1:1111 (user dba, password dba),
# then loads the example data into it for RdfQueryExecutor -e VIRTUOSO:
#   graph http://example.org/rdfexample         the triples of examples/triples.sql, saturated
#                                                with the RDFS constraints of examples/schema.rdf
#   graph http://example.org/rdfexample/schema  examples/schema.rdf
# Idempotent: reloads only when triples.sql or schema.rdf changed since the last load.
# Usage (as root, from anywhere): bash examples/virtuoso-setup.sh
set -euo pipefail

EXAMPLES="$(cd "$(dirname "$0")" && pwd)"
GRAPH=http://example.org/rdfexample
SCHEMA_GRAPH=$GRAPH/schema
INI=/etc/virtuoso-opensource-7/virtuoso.ini
DB_DIR=/var/lib/virtuoso-opensource-7/db
PORT=1111

isql() {
	isql-vt $PORT dba dba BANNER=OFF VERBOSE=OFF "$@"
}

if ! command -v virtuoso-t >/dev/null || ! command -v isql-vt >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq virtuoso-opensource >/dev/null
fi

if ! isql 'EXEC=SELECT 1;' >/dev/null 2>&1; then
	mkdir -p "$DB_DIR"
	# +wait: returns once the server accepts connections (a new database has dba/dba)
	(cd "$DB_DIR" && virtuoso-t +configfile "$INI" +wait)
	for _ in $(seq 1 60); do
		isql 'EXEC=SELECT 1;' >/dev/null 2>&1 && break
		sleep 1
	done
	isql 'EXEC=SELECT 1;' >/dev/null || { echo "Virtuoso did not start on port $PORT" >&2; exit 1; }
fi

STAMP=$(cat "$EXAMPLES/triples.sql" "$EXAMPLES/schema.rdf" | md5sum | cut -d' ' -f1)
LOADED=$(isql "EXEC=SPARQL SELECT ?v FROM <$SCHEMA_GRAPH> WHERE { <$GRAPH> <urn:rdfexample:source-md5> ?v };" | tr -d '[:space:]')
if [ "$LOADED" = "$STAMP" ]; then
	echo "Virtuoso: example data already loaded in <$GRAPH>."
	exit 0
fi

# The rows of triples.sql ('s', 'p', 'o') as N-Triples: values in double quotes are literals,
# the others URIs.
NTRIPLES=$(sed -n "s/^[[:space:]]*('\(.*\)', '\(.*\)', '\(.*\)')[,;][[:space:]]*$/\1\t\2\t\3/p" "$EXAMPLES/triples.sql" \
	| sed "s/''/'/g" \
	| awk -F'\t' '{ for (i = 1; i <= 3; i++) { v = $i; if (substr(v, 1, 1) != "\"") v = "<" v ">"; printf "%s ", v } print "." }')
SCHEMA_XML=$(sed "s/'/''/g" "$EXAMPLES/schema.rdf")
RDFS=http://www.w3.org/2000/01/rdf-schema#
TYPE=http://www.w3.org/1999/02/22-rdf-syntax-ns#type

OUT=$(isql <<EOF
SPARQL CLEAR GRAPH <$GRAPH>;
SPARQL CLEAR GRAPH <$SCHEMA_GRAPH>;
DB.DBA.RDF_LOAD_RDFXML('$SCHEMA_XML', 'http://example.org/', '$SCHEMA_GRAPH');
SPARQL INSERT DATA { GRAPH <$GRAPH> {
$NTRIPLES
} };
-- Saturation, in an order that reaches the fixpoint: super-properties, domains and ranges, super-classes.
SPARQL INSERT INTO <$GRAPH> { ?s ?q ?o } WHERE { GRAPH <$GRAPH> { ?s ?p ?o } GRAPH <$SCHEMA_GRAPH> { ?p <${RDFS}subPropertyOf>+ ?q } };
SPARQL INSERT INTO <$GRAPH> { ?s <$TYPE> ?c } WHERE { GRAPH <$GRAPH> { ?s ?p ?o } GRAPH <$SCHEMA_GRAPH> { ?p <${RDFS}domain> ?c } };
SPARQL INSERT INTO <$GRAPH> { ?o <$TYPE> ?c } WHERE { GRAPH <$GRAPH> { ?s ?p ?o } GRAPH <$SCHEMA_GRAPH> { ?p <${RDFS}range> ?c } };
SPARQL INSERT INTO <$GRAPH> { ?s <$TYPE> ?d } WHERE { GRAPH <$GRAPH> { ?s <$TYPE> ?c } GRAPH <$SCHEMA_GRAPH> { ?c <${RDFS}subClassOf>+ ?d } };
SPARQL INSERT DATA { GRAPH <$SCHEMA_GRAPH> { <$GRAPH> <urn:rdfexample:source-md5> "$STAMP" } };
EOF
)
if grep -q "Error" <<<"$OUT"; then
	echo "$OUT" >&2
	exit 1
fi

echo "Virtuoso: loaded <$GRAPH> ($(isql "EXEC=SPARQL SELECT COUNT(*) FROM <$GRAPH> WHERE { ?s ?p ?o };" | tr -d '[:space:]') triples)."
