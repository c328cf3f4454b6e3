/*
 * Holds two values, possibly of different types, in final fields set once at construction; either
 * one may be null.
 */
package com.zoho.commons.ds.collection;

/**
 * Two values, left and right. zoho.duk.tuple.Pair is this class under its other name.
 */
public class Pair<L, R>
{
	private final L left;
	private final R right;

	public Pair(L left, R right)
	{
		this.left = left;
		this.right = right;
	}

	public L getLeft()
	{
		return left;
	}

	public R getRight()
	{
		return right;
	}
}
