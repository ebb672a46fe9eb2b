/*
 * Holds the preferences file name and the web service URLs the app calls. Each URL is built once,
 * when the class loads, by joining the base address, a script name and a shop-id query parameter.
 */
package com.evbebex.apps.myportovecchio.Utils;

public class Config {
	
	/**
	 * Name of the shared-preferences file that AccountUtils reads and writes.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Web service endpoints for the configured shop.
	 */
	public static String BOUTIQUE_ID = "8";
	public static String IPMO_MAIN_URL = "http://shop-api.example/web/";
	/**
	 * It starts with ?, so every URL built with it already has a query string, and further
	 * parameters must be appended with &.
	 */
	public static String BOUTIQUE_PARAMS = "?boutique=";
	/**
	 * For example, this becomes the base address followed by ws_enregistrement.php?boutique=8;
	 * every URL down to IPMO_METEO_URL follows the same pattern.
	 */
	public static String IPMO_ENREGISTREMENT_URL = IPMO_MAIN_URL+"ws_enregistrement.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_ADD_PRODUCT_URL = IPMO_MAIN_URL+"ws_wishlist_add_product.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_UPDATE_PRODUCT_URL = IPMO_MAIN_URL+"ws_wishlist_update_product.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_DELETE_PRODUCT_URL = IPMO_MAIN_URL+"ws_wishlist_delete_product.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_INFOPRESS_URL = IPMO_MAIN_URL+"ws_info_pres.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_INFO_URL = IPMO_MAIN_URL+"ws_info.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_LOGIN_URL = IPMO_MAIN_URL+"ws_auth.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_CATEGORIES_URL = IPMO_MAIN_URL+"ws_category.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_NOUVEAUTES_URL = IPMO_MAIN_URL+"ws_nouveaux_produits.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PROMOTIONS_URL = IPMO_MAIN_URL+"ws_promo.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PRODUCT_CATEGORY_URL = IPMO_MAIN_URL+"ws_product_category.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_SCAN_URL = IPMO_MAIN_URL+"ws_scan_code.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PRELIST_LIST_URL = IPMO_MAIN_URL+"ws_list_wishlist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PRELIST_DETAILS_URL = IPMO_MAIN_URL+"ws_detail_wishlist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PRELIST_ADD_URL = IPMO_MAIN_URL+"ws_add_wishlist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PRELIST_DELETE_URL = IPMO_MAIN_URL+"ws_delete_wishlist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_FAVORIS_URL = IPMO_MAIN_URL+"ws_products_fav.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_FAVORIS_ORDER_URL = IPMO_MAIN_URL+"ws_wishlist_to_order.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_ORDERS_URL = IPMO_MAIN_URL+"ws_orders.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_ORDERS_DETAIL_URL = IPMO_MAIN_URL+"ws_order_details.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_RANDOM_PUB_URL = IPMO_MAIN_URL+"ws_rand_splash.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_PERDU_URL = IPMO_MAIN_URL+"ws_perdu.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_DELETE_FAVORIS_URL = IPMO_MAIN_URL+"ws_products_fav_delete.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_DELETE_ORDER_URL = IPMO_MAIN_URL+"ws_cancel_order.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_USER_PRODUCTS_URL = IPMO_MAIN_URL+"ws_customer_products_in_prelist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_ADD_TOPRELIST_URL = IPMO_MAIN_URL+"ws_wishlist_add_productlist.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_RECETTES_URL = IPMO_MAIN_URL+"ws_recette.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_HASPROMO_URL = IPMO_MAIN_URL+"ws_haspromo.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_REGISTER_DEVICE_URL = IPMO_MAIN_URL+"ws_register_device.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	public static String IPMO_METEO_URL = IPMO_MAIN_URL+"ws_meteo.php"+BOUTIQUE_PARAMS+BOUTIQUE_ID;
	/**
	 * These two endpoints pass the shop id as id_boutique instead of using BOUTIQUE_PARAMS, so
	 * they still follow BOUTIQUE_ID but not the boutique parameter name.
	 */
	public static String IPMO_EVENTS_URL = IPMO_MAIN_URL+"ws_event_categorie.php?id_boutique="+BOUTIQUE_ID;
	public static String IPMO_EVENTLIST_URL = IPMO_MAIN_URL+"ws_event.php?id_boutique="+BOUTIQUE_ID;
}
