/* Stand-in for the relational framework's query (outside code, not served by any registry): a select, union, update or delete. */
package com.adventnet.ds.query;

public interface Query
{
}
