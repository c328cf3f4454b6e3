/*
 * Holds an id and data, both fixed at creation, and a mutable list of neighbors that Graph appends
 * to; only this package can create a vertex.
 */
package com.zoho.commons.ds.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * One vertex of a {@link Graph}: its id, its data and the vertices its edges point to.
 */
public class Vertex<T>
{
	private final long id;
	private final T data;
	private final List<Vertex<T>> adjacentVertices = new ArrayList<Vertex<T>>();

	Vertex(long id, T data)
	{
		this.id = id;
		this.data = data;
	}

	public long getId()
	{
		return id;
	}

	public T getData()
	{
		return data;
	}

	public List<Vertex<T>> getAdjacentVertices()
	{
		return adjacentVertices;
	}
}
