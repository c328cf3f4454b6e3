/* Stand-in for the relational framework's PostgreSQL SQL generator (outside code, not served by any registry): the base generator's plain names and ANSI row range. */
package com.adventnet.sas.ds.postgres;

import com.adventnet.db.adapter.SQLGenerator;

public class SASPGSQLGenerator extends SQLGenerator
{
}
