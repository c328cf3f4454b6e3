/*
 * Tests GraphAssist on small string graphs built from two-character edge strings. It checks that
 * there is one graph per connected part, which cycles are found, and the forward and reverse
 * topological orders, including those of an empty graph.
 */
package com.zoho.commons.ds.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.commons.ds.collection.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class GraphAssistTest
{
	private static GraphAssist<String> graph(String... edges)
	{
		List<Pair<String, String>> list = new ArrayList<>();
		for (String edge : edges)
		{
			// The first character is the source and the rest is the target, so "ab" is the edge
			// a→b.
			list.add(new Pair<>(edge.substring(0, 1), edge.substring(1)));
		}
		return new GraphAssist<>(list);
	}

	private static List<List<String>> cycles(GraphAssist<String> graph)
	{
		// Turns each cycle into the data of its vertices in the cycle's own order, so assertions
		// compare plain strings.
		return graph.getCycles().stream().map(c -> c.getVertices().stream().map(Vertex::getData).collect(Collectors.toList())).collect(Collectors.toList());
	}

	@Test
	void oneGraphPerComponentAndItsCycle()
	{
		GraphAssist<String> graph = graph("ab", "bc", "ca", "cd", "xy");
		// ab, bc, ca and cd join a, b, c and d, and xy joins x and y, giving two graphs. The only
		// cycle is a→b→c→a, reported starting at a.
		assertEquals(2, graph.getDirectedGraphs().size());
		assertEquals(List.of(List.of("a", "b", "c")), cycles(graph));
	}

	@Test
	void topologicalOrder()
	{
		GraphAssist<String> graph = graph("12", "23", "13", "43");
		List<String> order = graph.getTopologicalOrder();
		assertEquals(Set.of("1", "2", "3", "4"), Set.copyOf(order));
		assertEquals(4, order.size());
		// Several orders are valid (4 may come anywhere before 3), so the test checks that each
		// edge's source comes before its target instead of comparing with one fixed list.
		for (String edge : List.of("12", "23", "13", "43"))
		{
			assertTrue(order.indexOf(edge.substring(0, 1)) < order.indexOf(edge.substring(1)), edge);
		}
		// reverse works in place, so the list from getTopologicalOrder must be modifiable; the
		// reversed list must then equal the reverse order exactly.
		Collections.reverse(order);
		assertEquals(order, graph.getReverseTopologicalOrder());
	}

	@Test
	void cyclesThroughOneVertexSelfLoopsAndNoEdges()
	{
		// The two 2-cycles are compared as sets, since neither the order of the cycles nor each
		// cycle's starting vertex is fixed.
		assertEquals(Set.of(Set.of("a", "b"), Set.of("b", "c")), cycles(graph("ab", "ba", "bc", "cb")).stream().map(Set::copyOf).collect(Collectors.toSet()));
		// A self-loop counts as a one-vertex cycle.
		assertEquals(List.of(List.of("a")), cycles(graph("aa")));
		// Every pair of three vertices both ways: three cycles of two and two of three.
		assertEquals(5, cycles(graph("ab", "ba", "bc", "cb", "ca", "ac")).size());
		GraphAssist<String> empty = graph();
		assertTrue(empty.getDirectedGraphs().isEmpty() && empty.getCycles().isEmpty() && empty.getTopologicalOrder().isEmpty() && empty.getReverseTopologicalOrder().isEmpty());
	}
}
