/*
 * Keeps one process-wide, read-only map from category name to category. initialize replaces the
 * whole map, and getCategory throws for any name the map lacks.
 */
package com.zoho.commons.cache.shards;

import com.zoho.commons.exception.ZCLException;

import java.util.Map;

/**
 * Holds the shard categories that ShardsInitializer loaded, by name.
 */
public final class ShardsHandler {
    private static volatile Map<String, Category> categories = Map.of();

    private ShardsHandler() {
    }

    public static void initialize(Map<String, Category> shardsCategoryMap) {
        // Copied so that later changes to the caller's map don't show here; Map.copyOf rejects
        // null keys and null values.
        categories = Map.copyOf(shardsCategoryMap);
    }

    public static Category getCategory(String categoryName) {
        Category category = categories.get(categoryName);
        if(category == null) {
            throw new ZCLException("[ZCL-Shards] Category " + categoryName + " not defined");
        }
        return category;
    }
}
