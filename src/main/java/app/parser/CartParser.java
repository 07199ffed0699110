/*
 * Turns a shop cart response into a Cart object, which getData returns. parse reads "code" and
 * hands the whole response to parseData only when that code is 0. parseData builds a new Cart,
 * fills its item list from data.cart_products, and reads total_discount and total_money from the
 * top level. Each cart entry is read twice: parseMerchandise builds the Merchandise, including its
 * sub_products children, and parseCartItems wraps it in a CartItem and copies the cart id, count,
 * link, discount and stock fields onto that wrapper.
 */
package app.parser;

import android.text.TextUtils;

import app.endpoint.ShopEndpoints;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartParser extends BaseParser {

    private static final String TAG = "h0.k";

    /**
     * Set to a new Cart by every parseData call and null until the first call, so getData returns
     * null before any response has reached parseData.
     */
    private Cart cart;

    /**
     * Builds one Merchandise per element, in array order, and sets the list as parent's children;
     * an empty array gives an empty child list. Every key is optional and a missing one leaves the
     * Merchandise default, but a present key of the wrong type makes the getter throw
     * JSONException, which aborts the whole parse.
     */
    private void parseSubProducts(Merchandise parent, JSONArray array) throws JSONException {
        List<Merchandise> subProducts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            Merchandise product = new Merchandise();
            JSONObject json = array.getJSONObject(i);
            if (json.has("cart_id")){
                product.setCartId(json.getInt("cart_id"));
            }
            if (json.has("price")){
                product.setPrice((double)json.getDouble("price"));
            }
            if (json.has("product_name")){
                product.setName(json.getString("product_name"));
            }
            if (json.has("product_spec")) {
                product.setFeature(json.getString("product_spec"));
            }
            if (json.has("type")){
                product.setType(MerchandiseType.parseType(json.getInt("type")));
            }
            if (json.has("preferential_type")){
                product.setPreferentialType(json.getInt("preferential_type"));
            }
            if (json.has("image_id")) {
                product.setPic(json.getString("image_id"));
            }
            if (json.has("number")){
                product.setNumber(json.getInt("number"));
            }
            if (json.has("product_id")){
                product.setProductId(json.getInt("product_id"));
            }
            if (json.has("number")){
                product.setNumber(json.getInt("number"));
            }
            // State 1 marks the child out of stock, and any other integer, such as 0 or 2, marks
            // it in stock; without the key the default stays.
            if (json.has("state")){
                int stateInt = json.getInt("state");
                if (stateInt == 1){
                    product.setInStock(false);
                } else {
                    product.setInStock(true);
                }
            }
            subProducts.add(product);
        }

        parent.setChildren(subProducts);
    }

    /**
     * Reads one element of cart_products into a Merchandise for parseCartItems to wrap; nested
     * children come from sub_products through parseSubProducts.
     */
    private Merchandise parseMerchandise(JSONObject json) throws JSONException {
        Merchandise product = new Merchandise();
        if (json.has("cart_id")){
            product.setCartId(json.getInt("cart_id"));
        }
        if (json.has("product_id")){
            product.setProductId(json.getInt("product_id"));
        }
        if (json.has("price")){
            product.setPrice((double)json.getDouble("price"));
            // The logged value comes from calculatePrice on the Merchandise just filled, not from
            // the raw JSON number.
            LogUtils.infoWithTag(TAG, "parseMerchandise price->" + product.calculatePrice());
        }
        if (json.has("product_name")){
            product.setName(json.getString("product_name"));
        }
        if (json.has("product_spec")) {
            product.setFeature(json.getString("product_spec"));
        }
        if (json.has("type")){
            product.setType(MerchandiseType.parseType(json.getInt("type")));
        }
        if (json.has("image_id")) {
            product.setPic(json.getString("image_id"));
        }
        if (json.has("number")){
            product.setNumber(json.getInt("number"));
        }
        // sub_products must be an array, otherwise getJSONArray throws JSONException and the parse
        // fails.
        if (json.has("sub_products")){
            JSONArray array = json.getJSONArray("sub_products");
            parseSubProducts(product, array);
        }
        if (json.has("minus")){
            product.setMinus(json.getBoolean("minus"));
        }
        if (json.has("minus_msg")){
            product.setMinusMsg(json.getString("minus_msg"));
        }
        // Same rule as children and cart items: 1 means out of stock and anything else means
        // in stock. So state 1 gives this Merchandise and its CartItem inStock false.
        if (json.has("state")){
            product.setInStock(json.getInt("state") == 1 ? false : true);
        }
        LogUtils.infoWithTag(TAG, product.toString());
        return product;
    }

    /**
     * Returns one CartItem per array element, in order. cart_id, number and state are written both
     * to the wrapped Merchandise (by parseMerchandise) and to the CartItem, from the same JSON
     * key.
     */
    private List<CartItem> parseCartItems(JSONArray array) throws JSONException {
        List<CartItem> cartItems = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            JSONObject json = array.getJSONObject(i);
            Merchandise product = parseMerchandise(json);
            CartItem cartItem = new CartItem(product);
            if (json.has("cart_id")){
                cartItem.setCartId(json.getInt("cart_id"));
            }
            if (json.has("number")){
                cartItem.setNumber(json.getInt("number"));
            }
            // An empty url only sets nullLink; a full link is still built, so "" yields the mobile
            // base URL followed directly by the query string.
            if (json.has("url")){
                if (TextUtils.isEmpty(json.getString("url"))) {
                    cartItem.setNullLink(true);
                } else {
                    cartItem.setNullLink(false);
                }
                // The relative path is wrapped in fixed parts, so "/p/12" becomes the mobile base
                // URL + "/p/12?isinapk=1&a=show.product.show".
                cartItem.setUrl(ShopEndpoints.getMobileBaseUrl() + json.getString("url") + "?isinapk=1&a=show.product.show");
            }
            if (json.has("preferential_type")){
                cartItem.setPreferentialType(json.getInt("preferential_type"));
            }
            if (json.has("minus_rule")){
                cartItem.setMinusRule(json.getString("minus_rule"));
            }
            if (json.has("minus_amount")){
                cartItem.setMinusPrice((double)json.getDouble("minus_amount"));
            }
            if (json.has("state")){
                int stateInt = json.getInt("state");
                if (stateInt == 1){
                    cartItem.setInStock(false);
                } else {
                    cartItem.setInStock(true);
                }
            }
            LogUtils.verboseWithTag(TAG, cartItem.toString());
            cartItems.add(cartItem);
        }

        return cartItems;
    }


    @Override
    public Object getData() {
        return cart;
    }

    @Override
    public void parse(String result) throws AppException {
        LogUtils.infoWithTag(TAG, result);
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code")){
                code = json.getInt("code");
            }
            if (code != 0){
                throw AppException.appOperate(code);
            } else {
                parseData(json);
            }
        } catch (JSONException e){
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        LogUtils.verboseWithTag(TAG, "CartParser special list->" + data.toString());
        cart = new Cart();
        List<CartItem> cartItems = null;
        if (data.has("data")){
            JSONObject json = data.getJSONObject("data");
            if (json.has("cart_products")){
                cartItems = parseCartItems(json.getJSONArray("cart_products"));
            } else {
                cartItems = new ArrayList<>();
            }
        }

        if (data.has("total_discount")){
            cart.setCartTotalDiscount(data.getDouble("total_discount"));
        }

        if (data.has("total_money")){
            cart.setCartTotalMoney(data.getDouble("total_money"));

        }

        cart.setCartItemList(cartItems);
        LogUtils.infoWithTag(TAG, cart.toString());
    }
}
