/*
 * Finds the simple cycles of a directed graph with a depth-first search from each vertex in
 * ascending id order. The current path is kept on a stack, and vertices that led to no cycle are
 * blocked. The blocked set and the blocked map are shared fields cleared before each start vertex,
 * so one instance can run only one search at a time. Each cycle is recorded as a copy of the
 * stack, taken when an edge leads back to the start.
 */
package com.zoho.commons.ds.graph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Johnson's algorithm: every elementary cycle of a directed graph, each once, self-loops included.
 * Each cycle is found from its vertex of least id, searching only vertices of that id or more.
 */
public class AllCyclesInDirectedGraphJohnson<T>
{
	private final Set<Vertex<T>> blockedSet = new HashSet<Vertex<T>>();
	private final Map<Vertex<T>, Set<Vertex<T>>> blockedMap = new HashMap<Vertex<T>, Set<Vertex<T>>>();
	private final List<Vertex<T>> stack = new ArrayList<Vertex<T>>();

	public List<Cycle<T>> simpleCyles(Graph<T> graph)
	{
		List<Cycle<T>> allCycles = new ArrayList<Cycle<T>>();
		List<Vertex<T>> vertices = new ArrayList<Vertex<T>>(graph.getAllVertex());
		// Ascending order matters because each search skips every vertex whose id is not above the
		// start's.
		vertices.sort(Comparator.comparingLong(Vertex::getId));
		for (Vertex<T> startVertex : vertices)
		{
			blockedSet.clear();
			blockedMap.clear();
			findCyclesInSubGraph(startVertex, startVertex, allCycles);
		}
		return allCycles;
	}

	private boolean findCyclesInSubGraph(Vertex<T> startVertex, Vertex<T> currentVertex, List<Cycle<T>> allCycles)
	{
		boolean foundCycle = false;
		stack.add(currentVertex);
		blockedSet.add(currentVertex);
		for (Vertex<T> neighbor : currentVertex.getAdjacentVertices())
		{
			// For example, with edges 1→2, 2→3 and 3→1, the search from 1 builds the stack [1, 2,
			// 3], and the edge from 3 back to 1 records the cycle [1, 2, 3]; a self-loop on 1
			// records [1].
			if (neighbor == startVertex)
			{
				allCycles.add(new Cycle<T>(new ArrayList<Vertex<T>>(stack)));
				foundCycle = true;
			}
			else if (neighbor.getId() > startVertex.getId() && !blockedSet.contains(neighbor))
			{
				foundCycle |= findCyclesInSubGraph(startVertex, neighbor, allCycles);
			}
		}
		if (foundCycle)
		{
			// A vertex on a path back to the start is freed, and in turn every blocked vertex
			// waiting on it, so later paths may pass through them again.
			unblock(currentVertex);
		}
		else
		{
			// Stays blocked until one of its neighbors gets a way back to the start.
			for (Vertex<T> neighbor : currentVertex.getAdjacentVertices())
			{
				blockedMap.computeIfAbsent(neighbor, k -> new HashSet<Vertex<T>>()).add(currentVertex);
			}
		}
		stack.remove(stack.size() - 1);
		return foundCycle;
	}

	private void unblock(Vertex<T> vertex)
	{
		blockedSet.remove(vertex);
		// Removed so that each waiting set is handled only once.
		Set<Vertex<T>> blockedByVertex = blockedMap.remove(vertex);
		if (blockedByVertex != null)
		{
			for (Vertex<T> blocked : blockedByVertex)
			{
				if (blockedSet.contains(blocked))
				{
					unblock(blocked);
				}
			}
		}
	}
}
