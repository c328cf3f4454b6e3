/*
 * Lists the transaction modes a caller can ask for.
 */
package com.zoho.commons.db.rdbms.enums;

public enum TransactionType
{
	_REQUIRES, _REQUIRES_NEW, _SUPPORTS, _NO_SUPPORT
}
