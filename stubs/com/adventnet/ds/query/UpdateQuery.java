/* Stand-in for the relational framework's update query (outside code, not served by any registry). */
package com.adventnet.ds.query;

import java.util.List;
import java.util.Map;

public interface UpdateQuery extends Query
{
	String getTableName();

	void setUpdateColumn(String columnName, Object value);

	/** The query's own map, in the order the columns were set: changing it changes the query. */
	Map<Column, Object> getUpdateColumns();

	List<Join> getJoins();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();
}
