/* Stand-in for the relational framework's delete query (outside code, not served by any registry). */
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery extends Query
{
	String getTableName();

	List<Table> getTableList();

	void addJoin(Join join);

	List<Join> getJoins();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();
}
