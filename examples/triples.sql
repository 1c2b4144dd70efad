-- Example RDF data over examples/schema.rdf, in the form the RDFEncoder reads:
-- URIs plain (no angle brackets), literals with their double quotes.
-- No triple names the classes Person and Course: the RDFSEncoder adds them to the dictionary.
-- Implicit facts (advisor is a sub-property of knows, types from sub-classes, domains and ranges)
-- are found only by reformulation.
DROP TABLE IF EXISTS triples;
CREATE TABLE triples (
	s VARCHAR(740) NOT NULL,
	p VARCHAR(740) NOT NULL,
	o VARCHAR(740) NOT NULL
);
INSERT INTO triples (s, p, o) VALUES
	('http://example.org/alice', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/GraduateStudent'),
	('http://example.org/grace', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/GraduateStudent'),
	('http://example.org/bob', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/Student'),
	('http://example.org/carol', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/Professor'),
	('http://example.org/dave', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/Professor'),
	('http://example.org/db501', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/GraduateCourse'),
	('http://example.org/ai502', 'http://www.w3.org/1999/02/22-rdf-syntax-ns#type', 'http://example.org/GraduateCourse'),
	('http://example.org/alice', 'http://example.org/advisor', 'http://example.org/carol'),
	('http://example.org/grace', 'http://example.org/advisor', 'http://example.org/dave'),
	('http://example.org/bob', 'http://example.org/advisor', 'http://example.org/dave'),
	('http://example.org/eve', 'http://example.org/advisor', 'http://example.org/carol'),
	('http://example.org/alice', 'http://example.org/knows', 'http://example.org/bob'),
	('http://example.org/frank', 'http://example.org/knows', 'http://example.org/alice'),
	('http://example.org/bob', 'http://example.org/knows', 'http://example.org/eve'),
	('http://example.org/carol', 'http://example.org/knows', 'http://example.org/dave'),
	('http://example.org/alice', 'http://example.org/takesCourse', 'http://example.org/db501'),
	('http://example.org/alice', 'http://example.org/takesCourse', 'http://example.org/ai502'),
	('http://example.org/grace', 'http://example.org/takesCourse', 'http://example.org/ai502'),
	('http://example.org/bob', 'http://example.org/takesCourse', 'http://example.org/db101'),
	('http://example.org/eve', 'http://example.org/takesCourse', 'http://example.org/db101'),
	('http://example.org/eve', 'http://example.org/takesCourse', 'http://example.org/logic'),
	('http://example.org/carol', 'http://example.org/teaches', 'http://example.org/db501'),
	('http://example.org/carol', 'http://example.org/teaches', 'http://example.org/db101'),
	('http://example.org/dave', 'http://example.org/teaches', 'http://example.org/ai502'),
	('http://example.org/dave', 'http://example.org/teaches', 'http://example.org/logic'),
	('http://example.org/alice', 'http://example.org/name', '"Alice"'),
	('http://example.org/bob', 'http://example.org/name', '"Bob"'),
	('http://example.org/carol', 'http://example.org/name', '"Carol"'),
	('http://example.org/dave', 'http://example.org/name', '"Dave"'),
	('http://example.org/eve', 'http://example.org/name', '"Eve"'),
	('http://example.org/frank', 'http://example.org/name', '"Frank"'),
	('http://example.org/grace', 'http://example.org/name', '"Grace"');
