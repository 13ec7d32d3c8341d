package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.wing.types.AccessConditions;

/**
 * Implemented by transactions that can be given a set of access conditions.
 */
public abstract interface AccessConditionTransaction
{
    public abstract void setAccessConditions(AccessConditions pAccessConditions);
}
