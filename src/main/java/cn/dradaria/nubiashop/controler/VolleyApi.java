/*
 * Sends the shop's HTTP calls through one shared Volley RequestQueue and turns each reply into a
 * ResponseCallback call. The caller's requestCode is passed back with the result, so one callback
 * can serve several requests. Each public request method builds a request with its own header set,
 * gives it a single attempt with a fixed timeout, tags it with requestCode and enqueues it. The
 * private listener classes decide the outcome: onComplete only when the reply's code or ret is 0,
 * otherwise onError with an AppException built from a transport, JSON or server failure.
 */
package cn.dradaria.nubiashop.controler;

import app.endpoint.ShopEndpoints;
import app.parser.BaseParser;
import app.parser.BaseResponseParser;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.CommonJavaResponse;
import cn.dradaria.nubiashop.gson.CommonResponse;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.ReYunTracker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyApi {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance, with its queue, visible to other threads before they skip the lock.
     */
    private static volatile VolleyApi instance;
    /**
     * Created once in the constructor and shared by every request; getRequestQueue exposes it so
     * callers can cancel by the requestCode tags set on each request.
     */
    private  RequestQueue requestQueue;
    /**
     * Only methodPost is compared against the method argument of the two ...WithMethod calls; any
     * other value, null included, yields GET.
     */
    public static String methodPost = "post";
    public static String methodGet="get";

    private VolleyApi(){
        // Volley.newRequestQueue starts the queue's dispatcher threads at once, and by default
        // Volley delivers listener callbacks on the main thread.
        requestQueue = Volley.newRequestQueue(AppContext.getContext());
    }

    public static VolleyApi getInstance() {
        // The unsynchronized first check keeps later calls lock-free; the second check inside the
        // lock stops two threads that both saw null from each building a queue.
        if (instance == null) {
            synchronized (VolleyApi.class) {
                if (instance == null) {
                    instance = new VolleyApi();
                }
            }
        }
        return instance;
    }
    public void requestJsonObject(String url, String requestCode, final HashMap<String,Object> params,final ResponseCallback callback,final BaseResponseParser parser){
        LogUtils.error("requestCode+++++post volley params:url:"+url+","+requestCode+"+++++"+params.toString());
        LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "StringRequest:url:{"+ ShopEndpoints.getMobileBaseUrl()+url+"}  "+params.toString());
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "onResponse==="+ s.toString());
                try {
                    // A parse failure ends here with the parser's own AppException; getCode and
                    // getData are read only after a successful parse.
                    parser.parse(s);
                } catch (AppException e) {
                    callback.onError(e,requestCode);
                    return;
                }
                int code=parser.getCode();
                // Code 0 is the only success value; for example code 401 with message "expired"
                // becomes AppException.appOperate(401, "expired").
                if(code==0){
                    callback.onComplete(parser.getData(),requestCode);
                }else {
                    String message="";
                    try {
                        // optString returns an empty string when the reply has no message field,
                        // so a missing field yields an empty message rather than an exception.
                        message = s.optString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback.onError(AppException.appOperate(code,message),requestCode);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.getLocalizedMessage();
                volleyError.printStackTrace();
                LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "error.getLocalizedMessage()==="+ volleyError.getLocalizedMessage());
                // Transport failures here are wrapped with AppException.volley, as in
                // VolleyErrorListener.
                callback.onError(AppException.volley(volleyError),requestCode);
            }
        };
        // The whole params map becomes the JSON request body; nothing is sent as form fields.
        JSONObject paramsJson=new JSONObject(params);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,ShopEndpoints.getMobileBaseUrl()+url,paramsJson,success, error){
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String,String> map =new HashMap<>();
                map.put("Accept","application/json");
                map.put("Content-Type","application/json; charset=UTF-8");
                map.put("token_id", Account.INSTANCE.getTokenId());
                map.put("nubia_attr_origin", ReYunTracker.origin);
                map.put("nubia_attr_position", ReYunTracker.position);
                map.put("isinapk","1");
                return map;
            }

        };
        // Milliseconds for one attempt: 5000 normally and 20000 for the "wxpre_pay" request code.
        // Zero retries means a timeout goes straight to the error listener.
        int timeOut=5000;
        if("wxpre_pay".equals(requestCode)){
            timeOut=20000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the requestCode, so getRequestQueue().cancelAll(requestCode) can drop all
        // pending requests of one kind.
        request.setTag(requestCode);
        requestQueue.add(request);
    }


    /**
     * Exposes the shared queue, mainly for cancelling by tag; stopping it would halt every later
     * request made through this class.
     */
    public RequestQueue getRequestQueue(){
        return requestQueue;
    }

    /**
     * Form-posts params to url exactly as given, with no base URL prefix and no token header, and
     * hands the text reply to the BaseParser through ResultListener.
     */
    public void postString(String url, String requestCode, final ApiParams params, ResponseCallback callback,BaseParser parser ){
        LogUtils.error("requestCode+++++post volley params:url:"+url);
        LogUtils.error("requestCode+++++post volley params:requestCode:"+requestCode);
        LogUtils.error("requestCode+++++post volley params:params.toString() is:"+params.toString());
        LogUtils.error("requestCode+++++post volley params:PACKAGE is:com.example.mallapp");
        LogUtils.error("requestCode+++++post volley params:url:"+url+","+requestCode+"+++++"+params.toString());
        Response.ErrorListener errorListener =new VolleyErrorListener(callback,requestCode);
        Response.Listener listener= new ResultListener(callback,requestCode,parser);
        Request<String> request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> map=new HashMap<>();
                map.put("versionName", CommonUtils.getVersionName(AppContext.getContext()));
                map.put("PACKAGE", "com.example.mallapp");
                map.put("nubia-version",CommonUtils.getModel());
                map.put("nubia_attr_origin", ReYunTracker.origin);
                map.put("nubia_attr_position", ReYunTracker.position);
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                LogUtils.infoWithTag(VolleyApi.class.getSimpleName(),"StringRequest:" + params.toString());
                // Volley form-encodes this map into the POST body; ApiParams is returned as the
                // Map<String,String> Volley expects.
                return params;
            }
        };
        int timeOut=5000;
        if("wxpre_pay".equals(requestCode)){
            timeOut=20000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(requestCode);
        requestQueue.add(request);
    }
    /**
     * Form-posts to url as given and converts the reply's data into the runtime class of result
     * via CommonResponseListener. Result must be non-null, since only its class is used; a null
     * result ends in an AppException.json error.
     */
    public <T> void postCommonResponse(String url, String requestCode, final ApiParams params, ResponseCallback callback, T result ){
        LogUtils.error("requestCode+++++post volley params:url:"+url+","+requestCode+"+++++"+params.toString());
        Response.ErrorListener errorListener =new VolleyErrorListener(callback,requestCode);
        Response.Listener listener=new CommonResponseListener<T>(callback,requestCode,result);
        Request<String> request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> map=new HashMap<>();
                map.put("versionName", CommonUtils.getVersionName(AppContext.getContext()));
                map.put("nubia-version", CommonUtils.getModel());
                map.put("PACKAGE", "com.example.mallapp");
                map.put("nubia_attr_origin", ReYunTracker.origin);
                map.put("nubia_attr_position", ReYunTracker.position);
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                LogUtils.infoWithTag(VolleyApi.class.getSimpleName(),"StringRequest:" + params.toString());
                return params;
            }
        };
        int timeOut=5000;
        if("wxpre_pay".equals(requestCode)){
            timeOut=20000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(requestCode);
        requestQueue.add(request);
    }
    /**
     * Sends to the mobile base URL plus url, POST when method equals methodPost and GET otherwise,
     * with token and isinapk headers. The reply is read as a CommonJavaResponse envelope through
     * TypedDataListener.
     */
    public <T> void requestTypedWithMethod(String url, String requestCode, final ApiParams params, ResponseCallback callback, T result,final String method ){
        LogUtils.error("requestCode+++++post volley params:url:"+url+","+requestCode+"+++++"+params.toString());
        Response.ErrorListener errorListener =new VolleyErrorListener(callback,requestCode);
        Response.Listener listener=new TypedDataListener<T>(callback,requestCode,result);
        // GET is the default; for example "post" selects POST while "POST" or null stays GET,
        // since the comparison is case-sensitive.
        int methodEnum=Request.Method.GET;
        if(methodPost.equals(method)){
            methodEnum=Request.Method.POST;
        }else{
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "Get StringRequest:url:{"+ ShopEndpoints.getMobileBaseUrl()+url+"}  "+params.toString());
        }
        Request<String> request = new StringRequest(methodEnum, ShopEndpoints.getMobileBaseUrl()+url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> map=new HashMap<>();
                map.put("versionName", CommonUtils.getVersionName(AppContext.getContext()));
                map.put("nubia-version", CommonUtils.getModel());
                map.put("PACKAGE", "com.example.mallapp");
                map.put("token_id", Account.INSTANCE.getTokenId());
                map.put("nubia_attr_origin", ReYunTracker.origin);
                map.put("nubia_attr_position", ReYunTracker.position);
                map.put("isinapk","1");
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                // Logged only for POST; the GET case was logged when the request was built.
                if(methodPost.equals(method)) {
                    LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "Post StringRequest:url:{"+ShopEndpoints.getMobileBaseUrl()+url+"}  " + params.toString());
                }
                return params;
            }
        };
        int timeOut=5000;
        if("wxpre_pay".equals(requestCode)){
            timeOut=20000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(requestCode);
        requestQueue.add(request);
    }

    /**
     * Same routing and headers as requestTypedWithMethod, but the text reply goes to a BaseParser
     * through ResultListener.
     */
    public void requestStringWithMethod(String url, String requestCode, final ApiParams params, ResponseCallback callback,BaseParser parser ,final String method){
        LogUtils.error("requestCode+++++post volley params:url:"+url+","+requestCode+"+++++"+params.toString());
        Response.ErrorListener errorListener =new VolleyErrorListener(callback,requestCode);
        Response.Listener listener= new ResultListener(callback,requestCode,parser);
        int methodEnum=Request.Method.GET;
        if(methodPost.equals(method)){
            methodEnum=Request.Method.POST;
        }else{
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "Get StringRequest:url:{"+ShopEndpoints.getMobileBaseUrl()+url+"}  "+params.toString());
        }
        Request<String> request = new StringRequest(methodEnum, ShopEndpoints.getMobileBaseUrl()+url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> map=new HashMap<>();
                map.put("versionName", CommonUtils.getVersionName(AppContext.getContext()));
                map.put("PACKAGE", "com.example.mallapp");
                map.put("nubia-version", CommonUtils.getModel());
                map.put("token_id", Account.INSTANCE.getTokenId());
                map.put("nubia_attr_origin", ReYunTracker.origin);
                map.put("nubia_attr_position", ReYunTracker.position);
                map.put("isinapk","1");
                return map;
            }

            @Override
            protected Map<String, String> getParams() {
                if(methodPost.equals(method)) {
                    LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "Post StringRequest:url:{"+ ShopEndpoints.getMobileBaseUrl()+url+"}  "+ params.toString());
                }
                return params;
            }
        };
        // This method alone defaults to 10000 ms; "wxpre_pay" still gets 20000.
        int timeOut=10000;
        if("wxpre_pay".equals(requestCode)){
            timeOut=20000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(requestCode);
        requestQueue.add(request);
    }
    /**
     * Shared error path for the string-based requests: every Volley failure, including timeouts
     * and non-2xx responses, reaches callback.onError wrapped by AppException.volley with the
     * request's tag.
     */
    private class VolleyErrorListener implements  Response.ErrorListener{
        private ResponseCallback callback;
        private String tag;
        public VolleyErrorListener(ResponseCallback callback,String  tag){
            this.callback=callback;
            this.tag=tag;
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.getLocalizedMessage();
            volleyError.printStackTrace();
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "error.getLocalizedMessage()==="+ volleyError.getLocalizedMessage());
            callback.onError(AppException.volley(volleyError),tag);
        }
    }
    /**
     * Turns a text reply into a callback through a BaseParser; success needs both a clean parse
     * and code 0.
     */
    private class ResultListener implements Response.Listener<String>{
        private ResponseCallback callback;
        private String tag;
        private BaseParser parser;

        public ResultListener(ResponseCallback callback, String tag, BaseParser parser){
            this.callback=callback;
            this.tag=tag;
            this.parser=parser;
        }
        @Override
        public void onResponse(String s) {
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "onResponse==="+ s);
            try {
                 parser.parse(s);
            } catch (AppException e) {
                e.printStackTrace();
                // A parse failure is reported with whatever code and message the parser holds
                // after the failed parse, not with the thrown exception.
                callback.onError(AppException.appOperate(parser.getCode(),parser.getMessage()),tag);
                return;
            }
            if(parser.getCode()==0){
                callback.onComplete(parser.getData(),tag);
            }else{
                callback.onError(AppException.appOperate(parser.getCode(),parser.getMessage()),tag);
            }
        }
    }
    /**
     * Handles replies shaped as CommonResponse, whose status is ret and whose error text is in the
     * msg field.
     */
    private class CommonResponseListener<T> implements Response.Listener<String>{
        private CommonResponse<T> response;
        private ResponseCallback callback;
        private String tag;
        private T result;

        public CommonResponseListener(ResponseCallback callback, String tag, T result){
            response=new CommonResponse<>();
            this.callback=callback;
            this.tag=tag;
            this.result=result;
        }
        @Override
        public void onResponse(String s) {
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "onResponse==="+ s);
            try {
                // response.getClass() is the raw CommonResponse class, so Gson cannot know T and
                // fills data with untyped maps, lists and primitives. Data is therefore
                // re-serialized to JSON text and parsed again against result's runtime class.
                response = AppContext.getGson().fromJson(s, response.getClass());
                String temp =AppContext.getGson().toJson(response.getData());
                result=(T) AppContext.getGson().fromJson(temp,result.getClass());
            } catch (Exception e) {
                // Any failure in the three steps, including malformed JSON or a null result, is
                // reported as AppException.json before ret is looked at. A server error with an
                // unparsable data field therefore arrives as a JSON error.
                callback.onError(AppException.json(e), tag);
                return;
            }
            if(response.getRet()==0){
                callback.onComplete(result,tag);
            }else{
                String message="";
                try {
                    JSONObject json=new JSONObject(s);
                    // Read from the raw text; this listener takes the message from msg, unlike the
                    // message field used by the other listeners.
                    message=json.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onError(AppException.appOperate(response.getRet(),message),tag);
            }
        }
    }
    /**
     * Like CommonResponseListener but for CommonJavaResponse replies. It parses the envelope and
     * the data in separate steps, so a server error is still reported even when data cannot be
     * converted.
     */
    private class TypedDataListener<T> implements Response.Listener<String>{
        private CommonJavaResponse<T> response;
        private ResponseCallback callback;
        private String tag;
        private T result;

        public TypedDataListener(ResponseCallback callback, String tag, T result){
            response=new CommonJavaResponse<>();
            this.callback=callback;
            this.tag=tag;
            this.result=result;
        }
        @Override
        public void onResponse(String s) {
            LogUtils.infoWithTag(VolleyApi.class.getSimpleName(), "onResponse==="+ s);
            try {
                // An unparsable envelope gives no ret to check, so it becomes a JSON error.
                response = AppContext.getGson().fromJson(s, response.getClass());
            } catch (Exception e) {
                callback.onError(AppException.json(e), tag);
                return;
            }
            try{
                String temp =AppContext.getGson().toJson(response.getData());
                // Same raw-type round trip as CommonResponseListener: data is re-serialized and
                // parsed into result's runtime class.
                result=(T) AppContext.getGson().fromJson(temp,result.getClass());
            } catch (Exception e) {
                // When the envelope parsed and ret is 0 but data cannot be converted, the
                // conversion failure is reported through onError.
                if(response.getRet()==0) {
                    callback.onError(AppException.json(e), tag);
                    return;
                }
                // For a non-zero ret the server's code wins over the conversion failure; for
                // example ret 2001 with a bad data field reaches onError as
                // AppException.appOperate(2001, message).
                String message="";
                try {
                    JSONObject json=new JSONObject(s);
                    message=json.optString("message");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                callback.onError(AppException.appOperate(response.getRet(),message), tag);
                return;
            }

            // Reached only when the envelope and the data both converted; ret 0 delivers the typed
            // result.
            if(response.getRet()==0){
                callback.onComplete(result,tag);
            }else{
                String message="";
                try {
                    JSONObject json=new JSONObject(s);
                    message=json.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onError(AppException.appOperate(response.getRet(),message),tag);
            }
        }
    }
}
