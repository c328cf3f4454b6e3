package com.zoho.duk.annotations;

import com.zoho.commons.db.rdbms.enums.TransactionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
* Marks a method that supplies a Mango instance. Each such instance is bound to a DataSpace Name and a TransactionType, given by this annotation.
  */


@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MangoBean{ /** DataSpace Name. An empty String means none is given here.
    */
  String dataSpace() default "" ; 
 
    /** DB Transaction Type.
    */
 TransactionType transactionType() default TransactionType._SUPPORTS  ;  }
