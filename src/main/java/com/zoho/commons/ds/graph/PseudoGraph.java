/*
 * Stores a graph as a map from each vertex to its list of neighbours, optionally mirroring every
 * edge in both directions.
 */
package com.zoho.commons.ds.graph;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lightweight adjacency-list graph keyed by vertex data, either directed or undirected. <br></br>
 * Duplicate edges are ignored.
 *
 */
public class PseudoGraph<T>
{
	private final Map<T, List<T>> vertexVsAdjacentVertices = new HashMap<>();
	private final boolean isDirected;

	public PseudoGraph(boolean isDirected)
	{
		this.isDirected = isDirected;
	}

	public void addEdge(T vertex1, T vertex2)
	{
		List<T> adjacentVertices = vertexVsAdjacentVertices.computeIfAbsent(vertex1, k -> new LinkedList<>());

		// A linear contains check keeps each neighbour list free of duplicates.
		if (!adjacentVertices.contains(vertex2))
		{
			adjacentVertices.add(vertex2);
		}

		// In undirected mode v2 also gets v1 as a neighbour, so both endpoints get a list even
		// when one only appears as a target.
		if (!isDirected)
		{
			adjacentVertices = vertexVsAdjacentVertices.computeIfAbsent(vertex2, k -> new LinkedList<>());

			if (!adjacentVertices.contains(vertex1))
			{
				adjacentVertices.add(vertex1);
			}
		}
	}

	public List<T> getAdjacentVertices(T vertex)
	{
		// Returns the stored list itself, or null for a vertex that is in no edge.
		return vertexVsAdjacentVertices.get(vertex);
	}

	public boolean isEdgePresent(T vertex1, T vertex2)
	{
		List<T> adjacentVertices = vertexVsAdjacentVertices.get(vertex1);
		// An unknown source vertex reports false instead of failing.
		return (adjacentVertices == null) ? false : adjacentVertices.contains(vertex2);
	}
}
