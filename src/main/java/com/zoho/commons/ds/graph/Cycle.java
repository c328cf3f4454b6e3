/*
 * Wraps the vertex list it is given without copying it; the cycle search passes in its own copy of
 * the stack.
 */
package com.zoho.commons.ds.graph;

import java.util.List;

/**
 * One simple cycle: its vertices in path order, each edge from one to the next and from the last
 * back to the first.
 */
public class Cycle<T>
{
	private final List<Vertex<T>> vertices;

	public Cycle(List<Vertex<T>> vertices)
	{
		this.vertices = vertices;
	}

	public List<Vertex<T>> getVertices()
	{
		return vertices;
	}
}
