/*
 * Builds a graph from edges alone: addEdge creates each vertex the first time its id appears, so a
 * vertex exists only if some edge touches it. Vertices come back in the order they were first
 * seen.
 */
package com.zoho.commons.ds.graph;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A graph of vertices keyed by id, directed or undirected.
 */
public class Graph<T>
{
	private final boolean directed;
	private final Map<Long, Vertex<T>> allVertex = new LinkedHashMap<Long, Vertex<T>>();

	public Graph(boolean directed)
	{
		this.directed = directed;
	}

	/**
	 * Adds each vertex the first time its id is seen, then the edge; an undirected edge goes both
	 * ways.
	 */
	public void addEdge(long id1, T data1, long id2, T data2)
	{
		// When an id is already present, the data given for it is ignored and the first data
		// stays.
		Vertex<T> vertex1 = allVertex.computeIfAbsent(id1, id -> new Vertex<T>(id, data1));
		Vertex<T> vertex2 = allVertex.computeIfAbsent(id2, id -> new Vertex<T>(id, data2));
		// Adding the same edge twice lists the neighbor twice.
		vertex1.getAdjacentVertices().add(vertex2);
		if (!directed)
		{
			vertex2.getAdjacentVertices().add(vertex1);
		}
	}

	public Collection<Vertex<T>> getAllVertex()
	{
		return allVertex.values();
	}
}
