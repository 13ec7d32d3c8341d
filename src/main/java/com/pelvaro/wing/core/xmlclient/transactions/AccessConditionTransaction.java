/*
 * Lets a transaction be given the access conditions it is to use.
 */
package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.wing.types.AccessConditions;

public interface AccessConditionTransaction
{
    public void setAccessConditions(AccessConditions pAccessConditions);
}
