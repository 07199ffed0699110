package cn.dradaria.nubiashop.controler;

public abstract class ShopApi {
    public abstract void getHomeData(ResponseCallback listener);

    public abstract void login(ResponseCallback listener, String arg1, String arg2);

    public abstract void logout(ResponseCallback listener);

    public abstract void registerAccount(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5);

    public abstract void sendSmsCode(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void checkPhone(ResponseCallback listener, String arg1, String arg2);

    public abstract void resetPassword(ResponseCallback listener, String arg1, String arg2);

    public abstract void updateAccountInfo(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5, String arg6);

    public abstract void getUserInfo(ResponseCallback listener);

    public abstract void getServiceTerms(ResponseCallback listener);

    public abstract void getAddress(ResponseCallback listener, String tokenId);

    public abstract void getStatusList(ResponseCallback listener, int arg1, String arg2);

    public abstract void submitFeedbackImage(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4);

    public abstract void sendOrderComment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, String arg16, String arg17, String arg18, String arg19);

    public abstract void getShipping(ResponseCallback listener, String arg1, String arg2);

    public abstract void getPrivacyPolicy(ResponseCallback listener);

    public abstract void getAppConfig(ResponseCallback listener);

    public abstract void getStoreList(ResponseCallback listener, String arg1);

    public abstract void getFreeShipping(ResponseCallback listener);

    public abstract void getOrderItems(ResponseCallback listener, String arg1);

    public abstract void getHotKeywords(ResponseCallback listener);

    public abstract void searchByFilter(ResponseCallback listener, String arg1, String arg2, int arg3, int arg4);

    public abstract void getHotWords(ResponseCallback listener, int arg1, int arg2, String arg3);

    public abstract void getShareLink(ResponseCallback listener, String arg1);

    public abstract void getTopicList(ResponseCallback listener, int arg1, int arg2);

    public abstract void getCategory(ResponseCallback listener, String arg1);

    public abstract void getCategoryTree(ResponseCallback listener);

    public abstract void getSubCategory(ResponseCallback listener, String arg1);

    public abstract void searchProducts(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4,
            long arg5, int arg6, String arg7, int arg8, int arg9);

    public abstract void getAreaList(ResponseCallback listener, int arg1, int arg2, int arg3, int arg4, int arg5,
            String arg6);

    public abstract void filterProducts(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4);

    public abstract void getProductDetail(ResponseCallback listener, String arg1);

    public abstract void logout2(ResponseCallback listener);

    public abstract void verifyIdentity(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6);

    public abstract void removeFavorite(ResponseCallback listener, String arg1);

    public abstract void updateCartItem(ResponseCallback listener, String arg1, String arg2);

    public abstract void getCommentCount(ResponseCallback listener, String arg1);

    public abstract void getRegionCode(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void searchByKeyword(ResponseCallback listener, String arg1, String arg2, int arg3);

    public abstract void getPayInfo(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getTagList(ResponseCallback listener, String arg1);

    public abstract void addFavorite(ResponseCallback listener, String arg1, String arg2);

    public abstract void getFavoriteList(ResponseCallback listener);

    public abstract void getChoicenessList(ResponseCallback listener);

    public abstract void getSkuList(ResponseCallback listener, String arg1, int arg2, int arg3, int arg4);

    public abstract void getStockInfo(ResponseCallback listener, String arg1);

    public abstract void sendTrackingNotice(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getServiceDetail(ResponseCallback listener, String arg1);

    public abstract void getPointsBalance(ResponseCallback listener, int arg1);

    public abstract void getPagedFavorites(ResponseCallback listener, int arg1, int arg2);

    public abstract void getBrandInfo(ResponseCallback listener, String arg1);

    public abstract void getSpecialOffer(ResponseCallback listener, String arg1);

    public abstract void getOrderDetail(ResponseCallback listener, String arg1, String arg2);

    public abstract void getInvoiceInfo(ResponseCallback listener, String arg1, String arg2);

    public abstract void getVersionInfo(ResponseCallback listener, String arg1);

    public abstract void updateReceiver(ResponseCallback listener, String arg1, String arg2, String arg3, int arg4);

    public abstract void queryOrderList(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4);

    public abstract void getTimeSlot(ResponseCallback listener, int arg1, int arg2, int arg3);

    public abstract void queryOrderStatus(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4);

    public abstract void changePassword(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4);

    public abstract void getCartCount(ResponseCallback listener);

    public abstract void applyPromo(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4);

    public abstract void getModifyEmailRequest(ResponseCallback listener, String arg1, String arg2);

    public abstract void getNewMessages(ResponseCallback listener, int arg1);

    public abstract void getWishlistStatus(ResponseCallback listener, String arg1);

    public abstract void getLocationSearch(ResponseCallback listener, String arg1, int arg2, int arg3);

    public abstract void removeCartItem(ResponseCallback listener, String arg1);

    public abstract void saveAddressBook(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5);

    public abstract void getRelatedProducts(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4);

    public abstract void reportIssue(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4);

    public abstract void clearCart(ResponseCallback listener);

    public abstract void uploadAvatar(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getSearchHint(ResponseCallback listener, String arg1);

    public abstract void getWarranty(ResponseCallback listener, String arg1);

    public abstract void getAddressCount(ResponseCallback listener);

    public abstract void getCouponDetail(ResponseCallback listener, int arg1);

    public abstract void getComments(ResponseCallback listener, String arg1);

    public abstract void getRefundReasons(ResponseCallback listener);

    public abstract void getNewsList(ResponseCallback listener);

    public abstract void getShopInfo(ResponseCallback listener, String arg1);

    public abstract void checkAccount(ResponseCallback listener, String arg1, String arg2);

    public abstract void rateOrder(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getReturnPolicy(ResponseCallback listener, int arg1, String arg2);

    public abstract void getProductsByTag(ResponseCallback listener, String arg1, int arg2, int arg3, String arg4);

    public abstract void getRankingList(ResponseCallback listener, int arg1);

    public abstract void getLogisticsInfo(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getDeliveryTime(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5);

    public abstract void getAnswerDetail(ResponseCallback listener, String filename, String arg2);
    
    public abstract void updateProfile(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, int arg6);

    public abstract void createOrder(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10);

    public abstract void getCartItems(ResponseCallback listener);

    public abstract void addToCart(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, int arg9);

    public abstract void getBanner(ResponseCallback listener, String arg1);

    public abstract void getAboutPage(ResponseCallback listener, String arg1);

    public abstract void getPointsHistory(ResponseCallback listener, int arg1);

    public abstract void getMemberCard(ResponseCallback listener);

    public abstract void getGiftCards(ResponseCallback listener);

    public abstract void getDistrictList(ResponseCallback listener);

    public abstract void getPagedOrders(ResponseCallback listener, int arg1, int arg2);

    public abstract void getCartTotal(ResponseCallback listener);

    public abstract void getStatusItems(ResponseCallback listener, int arg1);

    public abstract void getPointsRule(ResponseCallback listener, String arg1, String arg2);

    public abstract void getTimeSlotEx(ResponseCallback listener, int arg1, int arg2, int arg3);

    public abstract void getCityList(ResponseCallback listener);

    public abstract void getDefaultAddress(ResponseCallback listener);

    public abstract void getNotifications(ResponseCallback listener);

    public abstract void getMessageList(ResponseCallback listener, int arg1);

    public abstract void submitPayment(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15, int arg16, String arg17);

    public abstract void getMessageDetail(ResponseCallback listener, String arg1);

    public abstract void getBrandList(ResponseCallback listener, String arg1);

    public abstract void registerAccount2(ResponseCallback listener, String arg1, String arg2, String arg3,
            String arg4, String arg5);

    public abstract void getAddress2(ResponseCallback listener, String arg1);

    public abstract void getProductCategory(ResponseCallback listener, String arg1);

    public abstract void getPromotionList(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void bindAccount(ResponseCallback listener, String arg1, String arg2);

    public abstract void updateNickname(ResponseCallback listener, String arg1, String arg2);

    public abstract void getSpecList(ResponseCallback listener, String arg1);

    public abstract void saveAddress(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11, String arg12);

    public abstract void getMemberLevel(ResponseCallback listener, String arg1);

    public abstract void submitReturn(ResponseCallback listener, String arg1, String arg2, int arg3, String arg4);

    public abstract void applyCoupon(ResponseCallback listener, String arg1, String arg2);

    public abstract void getLimitTimeSale(ResponseCallback listener, int arg1, int arg2, int arg3);

    public abstract void getImageList(ResponseCallback listener, String arg1);

    public abstract void getPaymentMethods(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getSortedList(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4);

    public abstract void changeEmail(ResponseCallback listener, String arg1, String arg2);

    public abstract void getRecommendList(ResponseCallback listener, String arg1, String arg2);

    public abstract void clearHistory(ResponseCallback listener);

    public abstract void getCouponList(ResponseCallback listener, int arg1, int arg2, String arg3);

    public abstract void getLogisticsInfo2(ResponseCallback listener, String arg1, String arg2, String arg3);

    public abstract void getPagedList(ResponseCallback listener, int arg1, int arg2);

    public abstract void getFollowStatus(ResponseCallback listener, String arg1, String arg2);

    public abstract void submitReview(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7);

    public abstract void updateCartItem2(ResponseCallback listener, String arg1, String arg2);

    public abstract void getPaymentStatus(ResponseCallback listener, int arg1, int arg2, int arg3);

    public abstract void getRecommendPage(ResponseCallback listener, int arg1, int arg2, String arg3);

    public abstract void getCheckoutSummary(ResponseCallback listener);

    public abstract void cancelOrder(ResponseCallback listener, String arg1, String arg2);

    public abstract void getHelpCenter(ResponseCallback listener);

    public abstract void removeFavorite2(ResponseCallback listener, String arg1);

    public abstract void getProvinceList(ResponseCallback listener);

    public abstract void setNotification(ResponseCallback listener, String arg1, boolean arg2, String arg3);

    public abstract void getProductSpecs(ResponseCallback listener, String arg1);

    public abstract void submitOrderInfo(ResponseCallback listener, String arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9);

    public abstract void getWalletInfo(ResponseCallback listener);

    public abstract void submitCheckout(ResponseCallback listener, int arg1, String arg2, int arg3, String arg4,
            String arg5, String arg6, String arg7, String arg8, String arg9, int arg10, int arg11, String arg12,
            String arg13, String arg14, String arg15);

    public abstract void submitQuestion(ResponseCallback listener, int arg1, String arg2, String arg3, String arg4,
            String arg5, String arg6);

}
