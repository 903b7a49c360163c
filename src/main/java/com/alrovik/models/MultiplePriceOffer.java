/*
 * Describes an offer covering several offer ids, which are kept as one comma-separated string,
 * with a float purchase price, quantity, date range and order-type flags. getProducts supplies an
 * OfferProduct list, either the one already set or one built from those ids.
 */
package com.alrovik.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiplePriceOffer {
    public String id;
    public String resid;
    public String offer_from;
    public String offer_to;
    public String offer_id;
    public float purchase_price;
    public int offer_qty;
    public boolean status;
    public String created;
    public String modified;
    public boolean dinein_type;
    public boolean delivery_type;
    public boolean pickup_type;

    public ArrayList<OfferProduct> offerProducts;

    /**
     * Splits offer_id on commas, so "4,7" gives ["4","7"]. The returned list is fixed-size and
     * backed by the split array.
     */
    public List<String> getOffers() {
        return Arrays.asList(offer_id.split(","));
    }

    /**
     * Returns offerProducts when it is set. Otherwise it builds a fresh list on each call, with
     * one OfferProduct per id built with false and 0, and does not store that list back.
     */
    public ArrayList<OfferProduct> getProducts() {
        if(offerProducts != null)
            return offerProducts;
        ArrayList<String> offersList = new ArrayList<>(getOffers());
        ArrayList<OfferProduct> products = new ArrayList<>();
        for(String offer: offersList) {
            products.add(new OfferProduct(offer, false, 0));
        }
        return products;

    }
}
