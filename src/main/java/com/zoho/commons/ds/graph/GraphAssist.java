/*
 * Splits a list of directed edge pairs into one Graph per weakly connected component, then runs
 * cycle search and topological sorting on each component. The constructor does all the building
 * through GraphBuilder, and the later calls only read the stored graphs. Results from the
 * components are concatenated into one flat list. Component order follows the iteration order of a
 * HashMap, not the input order.
 */
package com.zoho.commons.ds.graph;

import com.zoho.commons.ds.collection.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds directed graphs from a list of edge pairs (u, v), one graph per weakly connected component, <br></br>
 * and runs cycle detection and topological sorting on them. <br></br>
 *
 */
public class GraphAssist<T>
{
	private final List<Graph<T>> directedGraphs;

	public GraphAssist(List<Pair<T, T>> list)
	{
		GraphBuilder<T> builder = new GraphBuilder<T>();
		directedGraphs = builder.constructGraphs(list);
	}

	public List<Cycle<T>> getCycles()
	{
		List<Cycle<T>> cycles = new ArrayList<Cycle<T>>();

		AllCyclesInDirectedGraphJohnson<T> findCycles = new AllCyclesInDirectedGraphJohnson<T>();

		for(Graph<T> graph : directedGraphs)
		{
			// Cycles are searched per component and merged, so the result holds cycles from every
			// component.
			cycles.addAll(findCycles.simpleCyles(graph));
		}

		return cycles;
	}

	public List<T> getTopologicalOrder()
	{
		List<T> topOrder = new ArrayList<T>();

		TopologicalSort<T> ts = new TopologicalSort<T>();

		for(Graph<T> graph : directedGraphs)
		{
			// The order of the returned Deque's iterator becomes this component's slice of the
			// result.
			Deque<Vertex<T>> list = ts.topSort(graph);

			for (Vertex<T> temp : list)
			{
				topOrder.add(temp.getData());
			}
		}

		return topOrder;
	}

	public List<T> getReverseTopologicalOrder()
	{
		// Reversing the concatenated list also reverses the order of the component slices, not
		// just the order inside each one.
		List<T> topOrder = getTopologicalOrder();

		Collections.reverse(topOrder);

		return topOrder;
	}
	
	public List<Graph<T>> getDirectedGraphs()
	{
		return directedGraphs;
	}

	/**
	 * Groups the edge pairs into one directed graph per weakly connected component. <br></br>
	 *
	 */
	private static class GraphBuilder<T>
	{
		private final PseudoGraph<T> directedPseudoGraph = new PseudoGraph<T>(true);
		private final PseudoGraph<T> undirectedPseudoGraph = new PseudoGraph<T>(false);

		/**
		 * Gives each distinct vertex a numeric id from 1 in first-seen order. For example, the
		 * pairs (a,b),(b,c) give a=1, b=2, c=3.
		 */
		private final Map<T, Long> vertexToIndex = new HashMap<T, Long>();

		private long index = 1;

		private List<Graph<T>> constructGraphs(List<Pair<T, T>> list)
		{
			for (int i = 0; i < list.size(); ++i)
			{
				Pair<T, T> pair = list.get(i);
				T vertex1 = pair.getLeft();
				T vertex2 = pair.getRight();

				// computeIfAbsent keeps the first id when a vertex repeats in later pairs.
				vertexToIndex.computeIfAbsent(vertex1, k -> index++);
				vertexToIndex.computeIfAbsent(vertex2, k -> index++);
				
				// The directed copy keeps edge direction for the final graphs. The undirected copy
				// lets the walk reach vertices across edges in either direction, which is what
				// groups weakly connected components.
				directedPseudoGraph.addEdge(vertex1, vertex2);
				undirectedPseudoGraph.addEdge(vertex1, vertex2);
			}

			return constructMainGraphs();
		}

		private List<Graph<T>> constructMainGraphs()
		{
			List<Graph<T>> directedGraphs = new ArrayList<Graph<T>>();

			Set<T> visited = new HashSet<T>();

			// Each unvisited vertex starts a new component, and the walk marks every vertex it
			// reaches.
			for (T vertex : vertexToIndex.keySet())
			{
				if (!visited.contains(vertex))
				{
					Graph<T> directedGraph = new Graph<T>(true);

					constructMainGraphsUtil(visited, vertex, directedGraph);

					directedGraphs.add(directedGraph);
				}
			}

			return directedGraphs;
		}

		private void constructMainGraphsUtil(Set<T> visited, T vertex, Graph<T> directedGraph)
		{
			visited.add(vertex);

			// Every vertex in vertexToIndex appeared in some pair, so its undirected adjacency
			// list exists and is never null here.
			for (T adjacentVertex : undirectedPseudoGraph.getAdjacentVertices(vertex))
			{
				// Edge u→v is added only while visiting u, and each vertex is visited once, so
				// each directed edge enters the graph once.
				if (directedPseudoGraph.isEdgePresent(vertex, adjacentVertex))
				{
					directedGraph.addEdge(vertexToIndex.get(vertex), vertex, vertexToIndex.get(adjacentVertex), adjacentVertex);
				}

				if (!visited.contains(adjacentVertex))
				{
					constructMainGraphsUtil(visited, adjacentVertex, directedGraph);
				}
			}
		}
	}
}
