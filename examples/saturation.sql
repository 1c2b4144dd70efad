-- Saturated triples for RdfQueryExecutor -e SATURATION (examples/rdfqe-saturation.properties).
-- Run on rdfexample after examples/triples.sql, the RDFEncoder and the RDFSEncoder:
--   psql -h 127.0.0.1 -U postgres -d rdfexample -f examples/saturation.sql
-- Adds to triples every fact implied by the RDFS constraints of examples/schema.rdf (written out
-- below) and encodes the result with the dictionary into saturated_encoded_triples.
DROP TABLE IF EXISTS saturated_encoded_triples;
DROP TABLE IF EXISTS saturated_triples;

-- The constraints of examples/schema.rdf: (subject, constraint, object).
CREATE TEMPORARY TABLE rdfs_constraints (s, c, o) AS VALUES
	('http://example.org/Student', 'subClassOf', 'http://example.org/Person'),
	('http://example.org/GraduateStudent', 'subClassOf', 'http://example.org/Student'),
	('http://example.org/Professor', 'subClassOf', 'http://example.org/Person'),
	('http://example.org/GraduateCourse', 'subClassOf', 'http://example.org/Course'),
	('http://example.org/advisor', 'subPropertyOf', 'http://example.org/knows'),
	('http://example.org/knows', 'domain', 'http://example.org/Person'),
	('http://example.org/knows', 'range', 'http://example.org/Person'),
	('http://example.org/advisor', 'domain', 'http://example.org/Student'),
	('http://example.org/advisor', 'range', 'http://example.org/Professor'),
	('http://example.org/takesCourse', 'domain', 'http://example.org/Student'),
	('http://example.org/takesCourse', 'range', 'http://example.org/Course'),
	('http://example.org/teaches', 'domain', 'http://example.org/Professor'),
	('http://example.org/teaches', 'range', 'http://example.org/Course'),
	('http://example.org/name', 'domain', 'http://example.org/Person');

-- Transitive closure of subClassOf and subPropertyOf.
CREATE TEMPORARY TABLE rdfs_closure AS
WITH RECURSIVE closure (s, c, o) AS (
	SELECT s, c, o FROM rdfs_constraints WHERE c IN ('subClassOf', 'subPropertyOf')
	UNION
	SELECT closure.s, closure.c, r.o FROM closure JOIN rdfs_constraints r ON r.s = closure.o AND r.c = closure.c
)
SELECT s, c, o FROM closure;

-- The rules in this order reach the fixpoint: properties, then domains and ranges (of the
-- properties so found), then the super-classes of every type.
CREATE TABLE saturated_triples AS
	SELECT s, p, o FROM triples
	UNION
	SELECT t.s, r.o, t.o FROM triples t JOIN rdfs_closure r ON r.c = 'subPropertyOf' AND r.s = t.p;

INSERT INTO saturated_triples (s, p, o)
	SELECT t.s, 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', r.o
	FROM saturated_triples t JOIN rdfs_constraints r ON r.c = 'domain' AND r.s = t.p
	UNION
	SELECT t.o, 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', r.o
	FROM saturated_triples t JOIN rdfs_constraints r ON r.c = 'range' AND r.s = t.p
	EXCEPT
	SELECT s, p, o FROM saturated_triples;

INSERT INTO saturated_triples (s, p, o)
	SELECT t.s, t.p, r.o
	FROM saturated_triples t JOIN rdfs_closure r ON r.c = 'subClassOf' AND r.s = t.o
	WHERE t.p = 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type'
	EXCEPT
	SELECT s, p, o FROM saturated_triples;

-- Every value is in the dictionary: the data's from the RDFEncoder, the classes from the RDFSEncoder.
CREATE TABLE saturated_encoded_triples AS
	SELECT ds.key AS s, dp.key AS p, dobj.key AS o
	FROM saturated_triples t
	JOIN dictionary ds ON ds.value = t.s
	JOIN dictionary dp ON dp.value = t.p
	JOIN dictionary dobj ON dobj.value = t.o;
