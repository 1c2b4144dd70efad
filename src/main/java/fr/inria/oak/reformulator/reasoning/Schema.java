/*
 * Loads an RDF schema through Jena and precomputes, as URI strings, the class and property sets,
 * the transitive subclass and subproperty maps, and the properties tied to each range and domain
 * class. The Reader constructor groups statement subjects by object with backwardChain. It then
 * closes each hierarchy with the three-argument flattenHierarchies, and finally widens ranges and
 * domains with the two-argument one, which reads the subclass and subproperty maps already built.
 * Accessors then read these collections; some return copies and others the stored collections
 * themselves. Two schemas are equal when all six collections compare equal.
 */
package fr.inria.oak.reformulator.reasoning;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import fr.inria.oak.reformulator.exceptions.SchemaException;

import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Schema {
	private static Logger log = Logger.getLogger(Schema.class);

	/**
	 * Starts from explicit rdf:type declarations, then grows with every class named in subclass,
	 * range or domain statements.
	 */
	protected Set<String> classes = new HashSet<String>();
	protected Set<String> properties = new HashSet<String>();
 	/**
 	 * Maps a class URI to all of its subclasses, direct and indirect. The key sits in its own set
 	 * only when the hierarchy contains a cycle.
 	 */
 	protected Map<String, Set<String>> subClasses = new HashMap<String, Set<String>>();
	protected Map<String, Set<String>> subProperties = new HashMap<String, Set<String>>();
	/**
	 * Maps a class to the properties whose declared range is that class or one of its subclasses,
	 * plus their subproperties; domains works the same way.
	 */
	protected Map<String, Set<String>> ranges = new HashMap<String, Set<String>>();
	protected Map<String, Set<String>> domains = new HashMap<String, Set<String>>();
	
	/**
	 * Stores the given collections as they are, without copying, so later changes made by the
	 * caller show through this schema.
	 */
	public Schema(
			Set<String> classes, 
			Set<String> properties,
		 	Map<String, Set<String>> subClasses, 
			Map<String, Set<String>> subProperties,
			Map<String, Set<String>> ranges, 
			Map<String, Set<String>> domains) {
		this.classes = classes;
		this.properties = properties;
		this.subClasses = subClasses;
		this.subProperties = subProperties;
		this.ranges = ranges;
		this.domains = domains;
	}

	public Schema(Reader in) throws SchemaException {
		// Delegates with an empty base URI and an empty language name.
		this(in, "", "");
	}


	public Schema(Reader in, String base) throws SchemaException {
		this(in, base, "");
	}

	/**
	 * The steps must run in this order because range and domain widening reads subClasses and
	 * subProperties, which have to be fully closed first.
	 */
	public Schema(Reader in, String base, String lang) throws SchemaException {
		Model model = ModelFactory.createDefaultModel();
		model.read(in, base, lang);

		// These are only starting sets; the loops below add every class and property found in
		// other statements.
		classes = backwardChain(model, RDF.type, RDFS.Class);
		properties = backwardChain(model, RDF.type, RDF.Property);

		Map<String, Set<String>> bcClasses = backwardChain(model, RDFS.subClassOf);
		for (String key: bcClasses.keySet()) {
			// A null history gives each key a fresh set, so no two keys share a stored set.
			Set<String> sc = flattenHierarchies(key, bcClasses, null);
			subClasses.put(key, sc);
			classes.add(key);
			classes.addAll(sc);
		}
		Map<String, Set<String>> bcProperties = backwardChain(model, RDFS.subPropertyOf);
		for (String key: bcProperties.keySet()) {
			Set<String> sp = flattenHierarchies(key, bcProperties, null);
			subProperties.put(key, sp);

			properties.add(key);
			properties.addAll(sp);
		}
		Map<String, Set<String>> bcRanges = backwardChain(model, RDFS.range);
		for (String range: bcRanges.keySet()) {
			// Ranges are widened to include the properties declared on the range and on its
			// subclasses, together with their subproperties.
			Set<String> p = flattenHierarchies(range, bcRanges);
			ranges.put(range, p);
			classes.add(range);
			properties.addAll(p);
		}
		Map<String, Set<String>> bcDomains = backwardChain(model, RDFS.domain);
		for (String domain: bcDomains.keySet()) {
			Set<String> p = flattenHierarchies(domain, bcDomains);
			domains.put(domain, p);
			classes.add(domain);
			properties.addAll(p);
		}
	}

	/**
	 * Groups subjects by object over every statement with the given predicate, so each key is the
	 * superclass, range class or domain class. Example: A subClassOf B and C subClassOf B give {B:
	 * {A, C}}. A literal object stops the load with SchemaException.
	 */
	private Map<String, Set<String>> backwardChain(Model model, Property property) throws SchemaException {
		Map<String, Set<String>> result = new HashMap<String, Set<String>>();

		StmtIterator iter = model.listStatements(
			new SimpleSelector(null, property, (RDFNode)null)
		);
		Statement stmt = null;
		Resource subject = null;
		RDFNode object = null;
		String objectURI = null;
		Set<String> subSet = null;
		while (iter.hasNext()) {
			stmt = iter.next();
			subject = stmt.getSubject();
			object = stmt.getObject();

			if (!object.isResource()) {
				throw new SchemaException("Object must be a resource in statement " + stmt);
			}

			objectURI = ((Resource)object).getURI();
			subSet = result.get(objectURI);
			if (subSet == null) {
				subSet = new HashSet<String>();
			}
			
			subSet.add(subject.getURI());
			// This put is needed for a set created just above; for an existing set it only
			// replaces the set with itself.
			result.put(objectURI, subSet);
		}

		return result;
	}

	/**
	 * Returns the subjects of every statement that matches both the predicate and the object, for
	 * example all resources typed rdfs:Class.
	 */
	private Set<String> backwardChain(Model model, Property property, Resource object) throws SchemaException {
		Set<String> result = new HashSet<String>();
		
		StmtIterator iter = model.listStatements(
			new SimpleSelector(null, property, object)
		);
		Statement stmt = null;
		while (iter.hasNext()) {
			stmt = iter.next();
			result.add(stmt.getSubject().getURI());
		}
		
		return result;
	}

	/**
	 * The returned set is a copy of the stored one, so the schema's own map entry is left as it
	 * is; the key itself is always included.
	 */
	public Set<String> getSubClasses(String key) {
		// A key missing from the map yields just the singleton set holding that key.
		Set<String> result = new HashSet<String>();
		if (subClasses.get(key) != null) {
			result.addAll(subClasses.get(key));
		}
		result.add(key);

		return result;
	}

    /**
     * Returns the stored set itself, so changes made by callers alter the schema.
     */
    public Set<String> getAllClasses() {
        return this.classes;
    }
    
    public Set<String> getAllProperties() {
        return this.properties;
    }
    
    /**
     * Key-set views hold the classes named in at least one domain or range statement.
     */
    public Set<String> getAllDomains() {
        return this.domains.keySet();
    }

    public Set<String> getAllRanges() {
        return this.ranges.keySet();
    }

    /**
     * Like getSubClasses, this returns a copy of the stored set, and always includes the key
     * itself.
     */
    public Set<String> getSubProperties(String key) {
		Set<String> result = new HashSet<String>();
		if (subProperties.get(key) != null) {
			result.addAll(subProperties.get(key));
		}
		
		result.add(key);
		return result;
	}

	
	public Set<String> getPropertiesForRange(String range) {
		// Returns the stored set when the range is present, so caller edits reach the schema. An
		// unknown range gets a new empty set on each call.
		Set<String> result = ranges.get(range);
		if (result == null) {
			return new HashSet<String>();
		}
		return result;
	}

	public Set<String> getPropertiesForDomain(String domain) {
		Set<String> result = domains.get(domain);
		if (result == null) {
			return new HashSet<String>();
		}
		return result;
	}

	/**
	 * Depth-first transitive closure in which history is both the visited set and the result. A
	 * false return from history.add stops revisits, which also ends recursion on cycles. Example:
	 * {B: {A, C}, A: {D}} with key B yields {A, C, D}; the cycle {B: {A}, A: {B}} yields {A, B},
	 * key included.
	 */
	private Set<String> flattenHierarchies(String key, Map<String, Set<String>> map, Set<String> history) {
		if (history == null) {
			history = new HashSet<String>();
		}
		
		Set<String> items = map.get(key);
		
		if (items != null) {
			for (String item: items) {
				if (history.add(item)) {
					history.addAll(flattenHierarchies(item, map, history));
				}
			}
			return history;
		}
		
		return history;   
	}

	/**
	 * Both maps are already transitive, so this returns every ancestor, not only direct parents,
	 * and mixes superclasses with superproperties. Each call scans all keys.
	 */
	public Collection<String> getParents(String resource) {
		Collection<String> result = new HashSet<String>();
		Set<String> subClasses = null;
		for (String key: this.subClasses.keySet()) {
			subClasses = this.subClasses.get(key);
			if (subClasses.contains(resource)) {
				result.add(key);
			}
		}
		Set<String> subProperties = null;
		for (String key: this.subProperties.keySet()) {
			subProperties = this.subProperties.get(key);
			if (subProperties.contains(resource)) {
				result.add(key);
			}
		}

		return result;
	}


	/**
	 * Entries come from the key itself and from its subclasses; each also brings in the
	 * subproperties of those properties.
	 */
	private Set<String> flattenHierarchies(String key, Map<String, Set<String>> map) {
		Set<String> result = new HashSet<String>();
		Set<String> properties = null;
		Set<String> subProperties = null;
		// getSubClasses includes the key, so its own properties are read with its subclasses'.
		Set<String> subClasses = getSubClasses(key);

		// Example: subClasses {Person: {Student}}, raw ranges {Person: {p1}, Student: {p2}} and
		// subProperties {p1: {p3}} give Person the set {p1, p2, p3}.
		for (String subClass: subClasses) {
			properties = map.get(subClass);
			if (properties != null) {
				result.addAll(properties);
				for (String property: properties) {
					// A single lookup is enough because subProperties already holds the full
					// closure.
					subProperties = this.subProperties.get(property);
					if (subProperties != null) {
						result.addAll(subProperties);
					}
				}
			}
		}

		return result;
	}
	
	public boolean hasClass(String key) {
		return classes.contains(key);
	}

	public boolean hasProperty(String key) {
		return properties.contains(key);
	}
	
	public boolean hasSubClass(String key) {
		// Returns false both for a key absent from the map and for a key mapped to an empty set.
		if(subClasses.get(key) != null && !subClasses.get(key).isEmpty())
			return true;
		return false;
	}

	public boolean hasSubProperty(String key) {
		if(subProperties.get(key) != null && !subProperties.get(key).isEmpty())
			return true;
		return false;
	}
	
	public boolean hasDomain(String key) {
		// A key is present only if some domain statement named this class.
		return domains.containsKey(key);
	}

	public boolean hasRange(String key) {
		return ranges.containsKey(key);
	}

	@Override
	public boolean equals(Object o){
		if( o instanceof Schema &&
			this.classes.equals(((Schema) o).classes) &&
			this.properties.equals(((Schema) o).properties) &&
			this.subClasses.equals(((Schema) o).subClasses) &&
			this.subProperties.equals(((Schema) o).subProperties) &&
			this.domains.equals(((Schema) o).domains) &&
			this.ranges.equals(((Schema) o).ranges)
		)
			return true;
		else
			return false;
	}
}
