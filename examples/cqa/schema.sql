-- Assertion tables for CQASystem on the example ontology univ.owl (load with psql -f).
SET client_min_messages = warning;
--
-- Plain tables: one per predicate, named after the local name of its IRI in lower case
-- (<http://example.org/univ#Professor> is table professor). A concept table has column s, a
-- role table columns s (subject) and o (object). Column prio is the priority of the assertion,
-- read only when priorities are used: a larger value is a more reliable assertion.
--
-- Encoded tables: the same data with every predicate IRI and value replaced by its key in
-- table dictionary; the table of a predicate is named t_<key of its IRI>. They are built from
-- the plain tables at the end of this file.

DROP TABLE IF EXISTS person, professor, student, phdstudent, teachingassistant, course,
	teaches, taughtby, leads, attends, dictionary CASCADE;

CREATE TABLE person (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE professor (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE student (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE phdstudent (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE teachingassistant (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE course (s text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE teaches (s text NOT NULL, o text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE taughtby (s text NOT NULL, o text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE leads (s text NOT NULL, o text NOT NULL, prio int NOT NULL DEFAULT 1);
CREATE TABLE attends (s text NOT NULL, o text NOT NULL, prio int NOT NULL DEFAULT 1);

-- Example data. Conflicts: bob is a professor and a student; alice, a professor, attends the
-- course she teaches; eve, a PhD student, teaches; gina is a teaching assistant (a student
-- who teaches, so gina alone is inconsistent); logic is both a course and a person.
INSERT INTO professor VALUES ('alice', 2), ('bob', 2);
INSERT INTO student VALUES ('bob', 1), ('carol', 2);
INSERT INTO phdstudent VALUES ('eve', 1);
INSERT INTO teachingassistant VALUES ('gina', 1);
INSERT INTO person VALUES ('logic', 1);
INSERT INTO course VALUES ('db', 2), ('ai', 2), ('logic', 2);
INSERT INTO teaches VALUES ('alice', 'db', 2), ('bob', 'ai', 2), ('eve', 'db', 1);
INSERT INTO taughtby VALUES ('ai', 'frank', 1);
INSERT INTO leads VALUES ('hank', 'ml', 1);
INSERT INTO attends VALUES ('alice', 'db', 1), ('carol', 'db', 2), ('dave', 'ai', 1);

-- Dictionary (fr.inria.oak.dictionary.DatabaseDictionary, table "dictionary") and encoded tables.
CREATE TABLE dictionary (key serial PRIMARY KEY, value text NOT NULL UNIQUE);

DO $$
DECLARE
	p record;
	k int;
BEGIN
	FOR p IN SELECT * FROM (VALUES
			('Person', 1), ('Professor', 1), ('Student', 1), ('PhDStudent', 1),
			('TeachingAssistant', 1), ('Course', 1),
			('teaches', 2), ('taughtBy', 2), ('leads', 2), ('attends', 2)) AS v(name, arity)
	LOOP
		INSERT INTO dictionary (value) VALUES ('<http://example.org/univ#' || p.name || '>')
			RETURNING key INTO k;
		EXECUTE format('INSERT INTO dictionary (value) SELECT DISTINCT s FROM %I
			WHERE s NOT IN (SELECT value FROM dictionary)', lower(p.name));
		EXECUTE format('DROP TABLE IF EXISTS %I', 't_' || k);
		IF p.arity = 1 THEN
			EXECUTE format('CREATE TABLE %I AS SELECT ds.key AS s, a.prio FROM %I a
				JOIN dictionary ds ON ds.value = a.s', 't_' || k, lower(p.name));
		ELSE
			EXECUTE format('INSERT INTO dictionary (value) SELECT DISTINCT o FROM %I
				WHERE o NOT IN (SELECT value FROM dictionary)', lower(p.name));
			EXECUTE format('CREATE TABLE %I AS SELECT ds.key AS s, dob.key AS o, a.prio FROM %I a
				JOIN dictionary ds ON ds.value = a.s JOIN dictionary dob ON dob.value = a.o',
				't_' || k, lower(p.name));
		END IF;
	END LOOP;
END
$$;
