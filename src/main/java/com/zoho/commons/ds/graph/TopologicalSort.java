/*
 * Orders a graph's vertices by depth-first search: each vertex goes to the front of a deque once
 * every vertex reachable from it is done, so reading the deque from front to back gives the order.
 */
package com.zoho.commons.ds.graph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Depth-first topological order: each vertex comes before the vertices its edges point to. In a
 * graph with cycles every vertex still comes once, in depth-first finishing order.
 */
public class TopologicalSort<T>
{
	public Deque<Vertex<T>> topSort(Graph<T> graph)
	{
		Deque<Vertex<T>> stack = new ArrayDeque<Vertex<T>>();
		Set<Vertex<T>> visited = new HashSet<Vertex<T>>();
		// A search starts from every vertex not yet reached, in the graph's first-seen order, so
		// disconnected parts are included too.
		for (Vertex<T> vertex : graph.getAllVertex())
		{
			if (!visited.contains(vertex))
			{
				topSortUtil(vertex, stack, visited);
			}
		}
		return stack;
	}

	private void topSortUtil(Vertex<T> vertex, Deque<Vertex<T>> stack, Set<Vertex<T>> visited)
	{
		// The vertex is marked before the recursion, so a cycle stops at a vertex already visited
		// instead of looping forever.
		visited.add(vertex);
		for (Vertex<T> adjacentVertex : vertex.getAdjacentVertices())
		{
			if (!visited.contains(adjacentVertex))
			{
				topSortUtil(adjacentVertex, stack, visited);
			}
		}
		// Pushed after all it reaches, so it sits in front of them.
		stack.offerFirst(vertex);
	}
}
