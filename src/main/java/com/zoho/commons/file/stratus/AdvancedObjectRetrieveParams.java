package com.zoho.commons.file.stratus;

import org.json.JSONObject;

/**
 * This class can be used for retrieving the advance query results
 * <br>
 * -prefix: Retrieves the keys that start with specified prefix.
 * -numberOfKeys: Number of keys to be returned
 *
 */
@SuppressWarnings("all")
public class AdvancedObjectRetrieveParams
{    
    private String prefix;
    private Integer numberOfKeys;
    
    /**
     * Construct with instance() and the chained setters.
     */
    private AdvancedObjectRetrieveParams()
    {
        
    }
    
    public static AdvancedObjectRetrieveParams instance()
    {
        return new AdvancedObjectRetrieveParams();
    }
    
    public AdvancedObjectRetrieveParams prefix(String prefix)
    {
        this.prefix = prefix;
        return this;
    }
    
    public AdvancedObjectRetrieveParams numberOfKeys(Integer numberOfKeys)
    {
        this.numberOfKeys = numberOfKeys;
        return this;
    }

    JSONObject getParamsAsJson()
    {
        JSONObject jsonObject = new JSONObject();
        
        // A blank prefix, and a null, zero or negative numberOfKeys, are left out of the JSON.
        // They are never sent as empty or zero values.
        if((prefix != null) && !prefix.isBlank())
        {
            jsonObject.put("prefix", prefix);
        }
        
        if((numberOfKeys != null) && numberOfKeys > 0)
        {
            jsonObject.put("numberOfKeys", numberOfKeys);
        }
        
        return jsonObject;
    }
}
