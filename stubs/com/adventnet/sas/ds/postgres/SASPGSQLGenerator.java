/*
 * Stand-in for the relational framework's PostgreSQL SQL generator (outside code, not served by any
 * registry): the base generator's plain names and ANSI row range; a delete's joined tables after
 * USING, their join conditions in the WHERE.
 */
package com.adventnet.sas.ds.postgres;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SASPGSQLGenerator extends SQLGenerator
{
	@Override
	protected String formDelete(DeleteQuery delete, List<Map.Entry<Column, Object>> params) throws QueryConstructionException
	{
		if (delete.getJoins().isEmpty())
		{
			return super.formDelete(delete, params);
		}
		StringJoiner using = new StringJoiner(", ", " USING ", "");
		StringJoiner where = new StringJoiner(" AND ", " WHERE ", "");
		for (Join join : delete.getJoins())
		{
			using.add(formTable(join.getReferencedTable(), params));
			where.add(formJoinCondition(join));
		}
		if (delete.getCriteria() != null)
		{
			where.add(formCriteria(delete.getCriteria(), params));
		}
		return "DELETE FROM " + formTable(delete.getTableList().get(0), params) + using + where;
	}
}
