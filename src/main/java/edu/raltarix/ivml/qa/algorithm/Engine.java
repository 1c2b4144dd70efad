package edu.raltarix.ivml.qa.algorithm;

import edu.raltarix.ivml.common.dl.LoadedOntology;
import edu.raltarix.ivml.common.lp.Clause;
import edu.raltarix.ivml.qa.lp.theory.FCTheory;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Concept;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Kind;
import edu.raltarix.ivml.qa.lp.theory.FCTheory.Role;
import edu.raltarix.ivml.qa.rewriting.QueryCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLInverseObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSymmetricObjectPropertyAxiom;

/**
 * A query rewriting engine: it reads the positive inclusions of an ontology into an FCTheory
 * and rewrites conjunctive queries under them.
 */
public abstract class Engine {

	private static final Logger log = Logger.getLogger(Engine.class);

	protected FCTheory theory = new FCTheory();

	/**
	 * Reads the DL-Lite positive inclusions of the ontology: class, property, domain, range,
	 * equivalence, inverse and symmetry axioms, with unqualified existentials (a filler other
	 * than owl:Thing on the right is dropped, on the left the axiom is skipped). Other axioms,
	 * disjointness among them, are ignored.
	 * @param withImports true to read the axioms of the imports closure too
	 */
	public void importOntology(LoadedOntology ontology, boolean withImports) {
		// Each call starts a new theory, so importing another ontology replaces the earlier
		// inclusions instead of adding to them.
		theory = new FCTheory();
		Set<OWLOntology> onts = withImports ? ontology.getOntology().getImportsClosure()
				: Collections.singleton(ontology.getOntology());
		for (OWLOntology ont : onts) {
			// Every object property is declared as a role even without axioms, so a unary query
			// atom over it is still read as EXISTS.
			for (OWLObjectProperty p : ont.getObjectPropertiesInSignature())
				theory.addRole(p.toString());
			// Only logical axioms are read. Declarations and annotations carry no inclusions.
			for (OWLAxiom ax : ont.getLogicalAxioms())
				importAxiom(ax);
		}
		log.debug("Imported " + theory.size() + " positive inclusions");
	}

	private void importAxiom(OWLAxiom ax) {
		if (ax instanceof OWLSubClassOfAxiom) {
			OWLSubClassOfAxiom s = (OWLSubClassOfAxiom) ax;
			addSubClass(s.getSubClass(), s.getSuperClass());
		} else if (ax instanceof OWLEquivalentClassesAxiom) {
			// a != b compares identity, so each operand is paired with every other one and an
			// inclusion is added both ways.
			List<OWLClassExpression> l = ((OWLEquivalentClassesAxiom) ax).getClassExpressionsAsList();
			for (OWLClassExpression a : l)
				for (OWLClassExpression b : l)
					if (a != b)
						addSubClass(a, b);
		} else if (ax instanceof OWLObjectPropertyDomainAxiom) {
			OWLObjectPropertyDomainAxiom d = (OWLObjectPropertyDomainAxiom) ax;
			// The domain D of P is read as EXISTS P <= D.
			addSubClass(exists(d.getProperty(), false), d.getDomain());
		} else if (ax instanceof OWLObjectPropertyRangeAxiom) {
			OWLObjectPropertyRangeAxiom r = (OWLObjectPropertyRangeAxiom) ax;
			// The range R of P is read as EXISTS P- <= R, hence range is true here.
			addSubClass(exists(r.getProperty(), true), r.getRange());
		} else if (ax instanceof OWLSubObjectPropertyOfAxiom) {
			OWLSubObjectPropertyOfAxiom s = (OWLSubObjectPropertyOfAxiom) ax;
			theory.addRoleInclusion(role(s.getSubProperty()), role(s.getSuperProperty()));
		} else if (ax instanceof OWLEquivalentObjectPropertiesAxiom) {
			Set<OWLObjectPropertyExpression> ps = ((OWLEquivalentObjectPropertiesAxiom) ax).getProperties();
			for (OWLObjectPropertyExpression a : ps)
				for (OWLObjectPropertyExpression b : ps)
					if (!a.equals(b))
						theory.addRoleInclusion(role(a), role(b));
		} else if (ax instanceof OWLInverseObjectPropertiesAxiom) {
			OWLInverseObjectPropertiesAxiom i = (OWLInverseObjectPropertiesAxiom) ax;
			Role a = role(i.getFirstProperty());
			Role b = role(i.getSecondProperty());
			// P inverse of Q gives P <= Q- and Q <= P-. FCTheory then stores each of them with a
			// named super-role.
			theory.addRoleInclusion(a, new Role(b.name, !b.inverse));
			theory.addRoleInclusion(b, new Role(a.name, !a.inverse));
		} else if (ax instanceof OWLSymmetricObjectPropertyAxiom) {
			Role a = role(((OWLSymmetricObjectPropertyAxiom) ax).getProperty());
			// Symmetric P gives P <= P-, which is stored as P- <= P.
			theory.addRoleInclusion(a, new Role(a.name, !a.inverse));
		}
	}

	private static Concept exists(OWLObjectPropertyExpression p, boolean range) {
		Role r = role(p);
		// A range flips the direction: (P, range) gives EXISTS_INVERSE, while (P-, range) gives
		// EXISTS, since the range of P- is the domain of P.
		return new Concept(r.name, r.inverse != range ? Kind.EXISTS_INVERSE : Kind.EXISTS);
	}

	private static Role role(OWLObjectPropertyExpression p) {
		// getSimplified removes double inverses, so the inverse of the inverse of P becomes the
		// named P and is not anonymous.
		OWLObjectPropertyExpression s = p.getSimplified();
		return new Role(s.getNamedProperty().toString(), s.isAnonymous());
	}

	/** Adds sub &lt;= sup for each basic concept in sub (a union) and in sup (an intersection). */
	private void addSubClass(Object sub, OWLClassExpression sup) {
		List<Concept> subs = new ArrayList<Concept>();
		if (sub instanceof Concept)
			subs.add((Concept) sub);
		else if (sub instanceof OWLObjectUnionOf) {
			for (OWLClassExpression e : ((OWLObjectUnionOf) sub).getOperands())
				if (basic(e, true) != null)
					subs.add(basic(e, true));
		} else if (basic((OWLClassExpression) sub, true) != null)
			subs.add(basic((OWLClassExpression) sub, true));
		List<Concept> sups = new ArrayList<Concept>();
		if (sup instanceof OWLObjectIntersectionOf) {
			// An intersection on the right gives one inclusion per basic conjunct. A <= B and C
			// gives A <= B and A <= C.
			for (OWLClassExpression e : ((OWLObjectIntersectionOf) sup).getOperands())
				if (basic(e, false) != null)
					sups.add(basic(e, false));
		} else if (basic(sup, false) != null)
			sups.add(basic(sup, false));
		// If either side has no basic concept, nothing is added.
		for (Concept a : subs)
			for (Concept b : sups)
				theory.addConceptInclusion(a, b);
	}

	/**
	 * The basic concept of an expression, or null if it is none. On the right side an
	 * existential with a filler is read as the unqualified existential it implies.
	 */
	private static Concept basic(OWLClassExpression e, boolean left) {
		// owl:Thing and owl:Nothing are not basic concepts here, so an axiom whose only concept on
		// one side is one of them adds nothing.
		if (e instanceof OWLClass && !e.isOWLThing() && !e.isOWLNothing())
			return new Concept(e.toString(), Kind.ATOMIC);
		if (e instanceof OWLObjectSomeValuesFrom) {
			OWLObjectSomeValuesFrom s = (OWLObjectSomeValuesFrom) e;
			// On the left, some P.C with a filler other than owl:Thing is not implied by EXISTS P,
			// so it cannot be used.
			if (left && !s.getFiller().isOWLThing())
				return null;
			// On the right the filler is dropped, so A <= some P.C is read as A <= EXISTS P.
			return exists(s.getProperty(), false);
		}
		return null;
	}

	public FCTheory getTheory() {
		return theory;
	}

	/**
	 * Rewrites a query under the imported theory.
	 * @return the collector holding the rewritings
	 */
	public abstract QueryCollector computeRewritings(Clause query);
}
