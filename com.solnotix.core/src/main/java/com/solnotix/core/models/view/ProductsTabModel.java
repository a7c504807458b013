package com.solnotix.core.models.view;

/**
 * Model type of the products tab; the tab takes its content from its tiles, not from this model.
 */
public class ProductsTabModel implements Model {
}
