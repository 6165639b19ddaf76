/*
 * Exposes Facebook SDK login, app event logging, Graph API requests and game request dialogs to
 * native code, which holds every session, request, response and dictionary only as an opaque
 * Object handle. nsFBInit creates the event logger and a single session; requests are then built
 * from that session handle, given a response object through nsFBRequest_CreateResponse, and sent.
 * Their outcomes come back asynchronously through the three native callback methods at the end of
 * the class. Plain Bundles act as key-value dictionaries for event parameters, request parameters
 * and game request content. The session, as an ActivitySlave, forwards activity results to the
 * CallbackManager that drives both the login and game dialog callbacks, and on resume it
 * force-cancels every registered game request.
 */
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.garbevel.nsengine.ActivitySlave;
import com.garbevel.nsengine.Loader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class nsFB
{
    /**
     * Tag shared by every log line in this class, including the inner classes.
     */
    private static final String TAG = "nsFB";
    
    /**
     * Set only by nsFBInit; while it is null, nsFBLogCustom and nsFBLogPurchased return without
     * logging anything.
     */
    private AppEventsLogger _logger = null;
    /**
     * Game request create and delete register through this field rather than through the handle
     * they are given, so they need nsFBInit to have run and nsFBTerminate not yet to have cleared
     * it.
     */
    private nsFBSession _session = null;
    
    /**
     * Returns the session handle that native code passes to the nsFBSession_, request and game
     * request calls. It returns null, leaving both fields unset, when the SDK has not been
     * initialized.
     */
    public Object nsFBInit()
    {
        Log.i(TAG, "nsFB nsFBInit");    
        if(!FacebookSdk.isInitialized())
        {
            Log.e(TAG, "Facebook SDK not initialized, check resources and mainfest");
            return null;
        }
        
        // The logger is bound to the activity that Loader reports at init time.
        _logger = AppEventsLogger.newLogger(Loader.get().getActivity());
        _session = new nsFBSession();
        return _session;
    }
    
    /**
     * The field is cleared before the session terminates, so later game request create or delete
     * calls find no session. terminate reports a pending login as failed. The method always
     * returns 0.
     */
    public int nsFBTerminate(Object sessionObject)
    {
        Log.i(TAG, "nsFB nsFBTerminate");    
        _session = null;
        
        nsFBSession session = (nsFBSession)sessionObject;
        session.terminate();
        
        return 0;
    }
    
    /**
     * A valueToSum of exactly 0.0 means no value and selects the overload without one. For
     * example, ("level_up", 0, null) calls logEvent(name), while ("level_up", 5, bundle) calls
     * logEvent(name, 5, bundle). As a result, a real value of zero cannot be sent.
     */
    public void nsFBLogCustom(String eventName, float valueToSum, Object dict)
    {
        Log.i(TAG, "nsFB nsFBLogCustom");    
        if(_logger == null)
        {
            return;
        }
        
        if(dict == null)
        {
            if(valueToSum == 0.0f)
            {
                _logger.logEvent(eventName);
            }
            else
            {
                _logger.logEvent(eventName,valueToSum);
            }
        }
        else
        {
            // dict must be a Bundle from nsFBDictKV_Create; any other object fails this cast with
            // a ClassCastException.
            Bundle bundle = (Bundle)dict;

            if(valueToSum == 0.0f)
            {
                _logger.logEvent(eventName, bundle);
            }
            else
            {
                _logger.logEvent(eventName, valueToSum, bundle);
            }       
        }
    }
    
    public void nsFBLogPurchased(float amount, String currency_code, Object dict)
    {
        Log.i(TAG, "nsFB nsFBLogPurchased");    
        if(_logger == null)
        {
            return;
        }

        if(dict == null)
        {
            // Currency.getInstance throws for a null or unknown ISO 4217 code.
            _logger.logPurchase(new BigDecimal(Float.toString(amount)), Currency.getInstance(currency_code));
        }
        else
        {
            Bundle bundle = (Bundle)dict;
            // Float.toString keeps the short decimal form. For example, 0.99f becomes the string
            // "0.99" and so the BigDecimal 0.99, where new BigDecimal(float) would carry the
            // float's full binary expansion.
            _logger.logPurchase(new BigDecimal(Float.toString(amount)), Currency.getInstance(currency_code), bundle);
        }
    }
    
    /**
     * Dictionaries are plain Bundles handed out as Objects. Native code fills them with the Add
     * calls below and then passes them to the logging, Graph request and game request methods.
     */
    static public Object nsFBDictKV_Create()
    {
        Log.i(TAG, "nsFB nsFBDictKV_Create");    
        return new Bundle();
    }
    
    static public void nsFBDictKV_AddString(Object dict, String key, String val)
    {
        Log.i(TAG, "nsFB nsFBDictKV_AddString");    
        Bundle bundle = (Bundle)dict;
        // putString replaces any value already stored under the same key, whatever its type.
        bundle.putString(key, val);
    }
    
    static public void nsFBDictKV_AddNumber(Object dict, String key, int val)
    {
        Log.i(TAG, "nsFB nsFBDictKV_AddNumber");    
        Bundle bundle = (Bundle)dict;
        // Only int values are supported here, stored with putInt.
        bundle.putInt(key, val);
    }
    
    static public void nsFBDictKV_AddDict(Object dict, String key, Object val)
    {
        Log.i(TAG, "nsFB nsFBDictKV_AddDict");    
        Bundle bundleDict = (Bundle)dict;
        Bundle bundleVal = (Bundle)val;
        
        // Nesting a Bundle under a key is also how lists are passed: extractStringsList reads the
        // string values of a nested Bundle as the recipients or suggestions list.
        bundleDict.putBundle(key, bundleVal);
    }
    
    static public int nsFBDictKV_Free(Object dict)
    {
        Log.i(TAG, "nsFB nsFBDictKV_Free");    
        // Nothing is released; the Bundle is left for the garbage collector once native code drops
        // its handle.
        return 0;
    }
    
    // =============================================================== Session
    public int nsFBSession_Authorize(Object sessionObject, String[] permissions, int login_behaviour)
    {
        // Returns 1 when authorizeRead reports false, otherwise 0. authorizeRead as shown always
        // returns true, so whether the login succeeded is only known from nativeAuthorizeCallback.
        Log.i(TAG, "nsFB nsFBSession_Authorize");    
        nsFBSession session = (nsFBSession)sessionObject;
        // The behaviour is set before authorizeRead so that the login started there uses it.
        session.setLoginBehavior(login_behaviour);
        
        if(session.authorizeRead(permissions) == false)
        {
            return 1;
        }
        
        return 0;
    }
    
    public int nsFBSession_ReauthorizeWithReadPermissions(Object sessionObject, String[] permissions)
    {
        // Unlike nsFBSession_Authorize, this keeps whatever login behaviour an earlier call set.
        Log.i(TAG, "nsFB nsFBSession_ReauthorizeWithReadPermissions");    
        nsFBSession session = (nsFBSession)sessionObject;
        if(session.authorizeRead(permissions) == false)
        {
            return 1;
        }
        
        return 0;
    }
    
    public int nsFBSession_ReauthorizeWithPublishPermissions(Object sessionObject, String[] permissions, int defaultAudience)
    {
        Log.i(TAG, "nsFB nsFBSession_ReauthorizeWithPublishPermissions");    
        nsFBSession session = (nsFBSession)sessionObject;
        // The audience is set before the publish login starts. Codes 0, 10, 20 and 33 map as in
        // convertDefaultAudience, and any other code means everyone.
        session.setDefaultAudience(defaultAudience);
        if(session.authorizePublish(permissions) == false)
        {
            return 1;
        }
        
        return 0;
    }
    
    public int nsFBSession_Logout(Object sessionObject)
    {
        Log.i(TAG, "nsFB nsFBSession_Logout");    
        nsFBSession session = (nsFBSession)sessionObject;
        session.logOut();
        return 0;
    }

    public boolean nsFBSession_LoggedIn(Object sessionObject)
    {
        Log.i(TAG, "nsFB nsFBSession_LoggedIn");    
        nsFBSession session = (nsFBSession)sessionObject;
        // Answers from the SDK's current access token, not from any state kept in the session
        // object.
        return session.isCurrentAccessTokenActive();
    }
    
    public String[] nsFBSession_GetPermissions(Object sessionObject)
    {
        Log.i(TAG, "nsFB nsFBSession_GetPermissions");    
        nsFBSession session = (nsFBSession)sessionObject;
        // Gives null when there is no current token.
        return session.getPermissions();
    }
    
    public String nsFBSession_SaveAccessToken(Object sessionObject)
    {
        Log.i(TAG, "nsFB nsFBSession_SaveAccessToken");    
        nsFBSession session = (nsFBSession)sessionObject;
        // Nothing is stored; this returns the token string, or null when the token is missing or
        // expired.
        return session.getAccessTokenString();
    }
    
    // ===============================================================    Request
    public Object nsFBRequest_WithGraphPath(Object sessionObject, String graphPath, String httpMethod)
    {
        Log.i(TAG, "nsFB nsFBRequest_WithGraphPath");    
        nsFBSession session = (nsFBSession)sessionObject;
        // The returned handle has no response attached yet. nsFBRequest_CreateResponse must be
        // called before nsFBRequest_Send, because the completion callback writes into that
        // response.
        return new nsFBRequest(session, graphPath, httpMethod);
    }
    
    public int nsFBRequest_Send(Object requestObject, Object dictObject)
    {
        Log.i(TAG, "nsFB nsFBRequest_Send");    
        nsFBRequest request = (nsFBRequest)requestObject;
        Bundle bundle = (Bundle)dictObject;
        // Returns at once with 0; the result arrives later on nativeRequestCallback. A null dict
        // leaves the request's parameters as they were.
        request.send(bundle);
        return 0;
    }

    public int nsFBRequest_Delete(Object requestObject)
    {
        Log.i(TAG, "nsFB nsFBRequest_Delete");    
        // Requests are not tracked, so there is nothing to release here
        return 0;
    }
        
    public Object nsFBRequest_CreateResponse(Object requestObject)
    {
        Log.i(TAG, "nsFB nsFBRequest_CreateResponse");    
        nsFBRequestBase request = (nsFBRequestBase)requestObject;
        // Works for both Graph requests and game requests, since both extend nsFBRequestBase.
        // Calling it again replaces the request's response with a fresh, empty one, and later
        // callbacks fill the new one.
        return request.createResponse();
    }
    
    // =============================================================== GameRequest
    public Object nsFBGameRequest_Create(Object sessionObject, int actionType, int filters)
    {
        Log.i(TAG, "nsFB nsFBGameRequest_Create");    
        nsFBSession session = (nsFBSession)sessionObject;
        nsFBGameRequest request = new nsFBGameRequest(session, actionType, filters);
        // Registration lets the session's onResume force-cancel this request; only
        // nsFBGameRequest_Delete removes it again.
        _session.registerGameRequest(request);
        return request;
    }
    
    public int nsFBGameRequest_Send(Object requestObject, Object dictObject)
    {
        Log.i(TAG, "nsFB nsFBGameRequest_Send");    
        nsFBGameRequest request = (nsFBGameRequest)requestObject;
        Bundle bundle = (Bundle)dictObject;
        // Returns 0 once the dialog is shown; the outcome arrives later on
        // nativeGameRequestCallback.
        request.show(bundle);
        return 0;
    }
    
    public int nsFBGameRequest_Delete(Object requestObject)
    {
        Log.i(TAG, "nsFB nsFBGameRequest_Delete");    
        nsFBGameRequest request = (nsFBGameRequest)requestObject;
        // After removal, the session's onResume no longer cancels this request.
        _session.unregisterGameRequest(request);
        return 0;
    }
    
    // =============================================================== Response
    public boolean nsFBResponse_Complete(Object responseObject)
    {
        Log.i(TAG, "nsFB nsFBResponse_Complete");    
        nsFBResponse response = (nsFBResponse)responseObject;
        // True once any Graph response, dialog result or dialog error has been stored.
        return response.isCompleted();
    }
    
    public String nsFBResponse_ResultRaw(Object responseObject)
    {
        Log.i(TAG, "nsFB nsFBResponse_ResultRaw");    
        nsFBResponse response = (nsFBResponse)responseObject;
        return response.getRawResponse();
    }

    public String nsFBResponse_ErrorString(Object responseObject)
    {
        Log.i(TAG, "nsFB nsFBResponse_ErrorString");    
        nsFBResponse response = (nsFBResponse)responseObject;
        return response.getErrorString();
    }

    public int nsFBResponse_ErrorCode(Object responseObject)
    {
        Log.i(TAG, "nsFB nsFBResponse_ErrorCode");    
        nsFBResponse response = (nsFBResponse)responseObject;
        return response.getErrorCode();
    }
    
    public boolean nsFBResponse_Error(Object responseObject)
    {
        Log.i(TAG, "nsFB nsFBResponse_Error");    
        nsFBResponse response = (nsFBResponse)responseObject;
        return response.wasError();
    }
    
    /**
     * Holds the response object shared by both request kinds. Their callbacks write into
     * _response, so createResponse has to run before the request completes.
     */
    class nsFBRequestBase
    {
        protected nsFBResponse _response = null;
        
        public nsFBResponse createResponse()
        {
            Log.i(TAG, "nsFBRequestBase createResponse");    
            _response = new nsFBResponse();
            return _response;
        }
    }
    
    class nsFBRequest extends nsFBRequestBase
    {
        private GraphRequest _request = null;
        
        nsFBRequest(nsFBSession session, String graphPath, String httpMethod)
        {
            Log.i(TAG, "nsFBRequest ctor");
            _request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    graphPath,
                    new GraphRequest.Callback()
                    {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {
                            // Runs when the Graph call finishes. It stores the response first, so
                            // that native code reading it from inside nativeRequestCallback
                            // already sees it as complete.
                            Log.i(TAG, "nsFBSession GraphRequest Callback onCompleted");
                            Log.d(TAG, "response: " + response.toString());
                            _response.setGraphResponse(response);
                            nativeRequestCallback(nsFBRequest.this, _response);
                        }
                    });
            
            if(httpMethod != null)
            {
                // HttpMethod.valueOf needs the exact enum name, such as "GET", "POST" or "DELETE";
                // any other string, lowercase included, throws IllegalArgumentException. A null
                // httpMethod keeps GraphRequest's default.
                _request.setHttpMethod(HttpMethod.valueOf(httpMethod));
            }
        }
        
        public void send(Bundle params)
        {
            Log.i(TAG, "nsFBRequest send");
            // Without params, any parameters already set on the request are kept.
            if(params != null)
            {
                _request.setParameters(params);
            }
            
            // executeAsync returns immediately; onCompleted fires later with the result.
            _request.executeAsync();
        }
    }
    
    /**
     * Wraps a game request dialog. The _handled flag lets only the first of onCancel, onError,
     * onSuccess and forceCancel reach native code.
     */
    class nsFBGameRequest extends nsFBRequestBase
    {
        private GameRequestDialog _requestDialog = null;
        private int _actionType = 0;
        private int _filters = 0;
        /**
         * Once set, later outcomes are only logged. Nothing in this class resets it, so a second
         * show on the same object delivers no further callback.
         */
        private boolean _handled = false;
        
        nsFBGameRequest(nsFBSession session, int actionType, int filters)
        {
            Log.i(TAG, "nsFBGameRequest ctor");
            _requestDialog = new GameRequestDialog(Loader.get().getActivity());
            // Dialog results arrive through the passed session's CallbackManager, which is fed by
            // that session's onActivityResult.
            _requestDialog.registerCallback(session.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>()
            {
                @Override
                public void onCancel()
                {
                    Log.i(TAG, "nsFBGameRequest GameRequestDialog Result onCancel");
                    if(_handled)
                    {
                        Log.i(TAG, "nsFBGameRequest is already handled");
                        return;
                    }
                    _handled = true;

                    // A cancel is delivered as an error response, so wasError gives true and
                    // getErrorString gives the exception text.
                    _response.setGameDialogError(new FacebookException("GameRequestDialog was cancelled"));
                    nativeGameRequestCallback(nsFBGameRequest.this, _response);
                }

                @Override
                public void onError(FacebookException error)
                {
                    Log.i(TAG, "nsFBGameRequest GameRequestDialog Result onError");
                    Log.d(TAG, String.format("Error: %s", error.toString()));
                    if(_handled)
                    {
                        Log.i(TAG, "nsFBGameRequest is already handled");
                        return;
                    }
                    _handled = true;
                    
                    _response.setGameDialogError(error);
                    nativeGameRequestCallback(nsFBGameRequest.this, _response);
                }

                @Override
                public void onSuccess(GameRequestDialog.Result result)
                {
                    Log.i(TAG, "nsFBGameRequest GameRequestDialog Result onSuccess");
                    if(_handled)
                    {
                        Log.i(TAG, "nsFBGameRequest is already handled");
                        return;
                    }
                    _handled = true;
                    
                    // request id and recipients
                    JSONObject json = new JSONObject();
                    try
                    {
                        // The result has the shape {"request": id, "to": [recipients]}. For
                        // example, id "123" with recipients "a" and "b" gives
                        // {"request":"123","to":["a","b"]}.
                        json.put("request", result.getRequestId());
                        json.put("to", new JSONArray(result.getRequestRecipients()));
                    }
                    catch (Exception e)
                    {
                        // If a put fails, the partly filled JSON is still delivered below as a
                        // successful result.
                        Log.e(TAG, "Failed to put values into json");
                    }
                    _response.setGameDialogResponse(json);
                    nativeGameRequestCallback(nsFBGameRequest.this, _response);
                }
            });  
            
            _actionType = actionType;
            _filters = filters;
        }
        
        public void show(Bundle params)
        {
            Log.i(TAG, "nsFBGameRequest show");
            
            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            // params must not be null here, unlike in nsFBRequest.send. Keys that are missing give
            // null for data, title, message and objectID.
            builder.setData(params.getString("data"));
            builder.setTitle(params.getString("title"));
            builder.setMessage(params.getString("message"));
            builder.setObjectId(params.getString("objectID"));
            
            ArrayList<String> recipients = extractStringsList(params, "recipients");
            ArrayList<String> suggestions = extractStringsList(params, "suggestions");
            
            // Recipients take precedence: when both lists are given, only the recipients are set
            // and the suggestions are ignored.
            if(recipients.isEmpty() == false)
            {
                builder.setRecipients(recipients);
            }
            else if(suggestions.isEmpty() == false)
            {
                builder.setSuggestions(suggestions);
            }
            
            // Filters apply only when neither list was given. For example, _filters 2 with no
            // lists gives APP_NON_USERS, but a single recipient drops the filter.
            if(_filters > 0 && recipients.isEmpty() && suggestions.isEmpty())
            {
                builder.setFilters(convertFilters(_filters));
            }
            
            // Zero or a negative value leaves the action type unset.
            if(_actionType > 0)
            {
                builder.setActionType(convertActionType(_actionType));
            }
            
            GameRequestContent content = builder.build();
            _requestDialog.show(content);
        }
        
        /**
         * Called from the session's onResume. It reports a cancellation unless a result has
         * already been delivered, in which case it does nothing.
         */
        public void forceCancel()
        {
            Log.i(TAG, "nsFBGameRequest forceCancel");
            if(_handled)
            {
                Log.i(TAG, "nsFBGameRequest is already handled");
                return;
            }
            
            _handled = true;
            _response.setGameDialogError(new FacebookException("GameRequestDialog was force cancelled"));
            nativeGameRequestCallback(nsFBGameRequest.this, _response);
        }
        
        /**
         * Maps 1 to SEND, 2 to ASKFOR and 3 to TURN; any other value falls back to SEND.
         */
        private GameRequestContent.ActionType convertActionType(int actionType)
        {
            switch(actionType)
            {
                case 1:
                    return GameRequestContent.ActionType.SEND;
                case 2:
                    return GameRequestContent.ActionType.ASKFOR;
                case 3:
                    return GameRequestContent.ActionType.TURN;
                default:
                    return GameRequestContent.ActionType.SEND;
            }
        }
        
        /**
         * Maps 1 to APP_USERS and 2 to APP_NON_USERS; any other positive value falls back to
         * APP_USERS.
         */
        private GameRequestContent.Filters convertFilters(int filters)
        {
            switch(filters)
            {
                case 1:
                    return GameRequestContent.Filters.APP_USERS;
                case 2:
                    return GameRequestContent.Filters.APP_NON_USERS;
                default:
                    return GameRequestContent.Filters.APP_USERS;
            }
        }
        
        /**
         * Accepts either a single string or a nested Bundle of strings, and never returns null.
         * For example, "recipients" set to "42" gives ["42"], and a nested {"0":"a","1":"b"} gives
         * a and b in keySet order, which Bundle does not define. Non-string entries are skipped,
         * and a missing key gives an empty list.
         */
        private ArrayList<String> extractStringsList(Bundle bundle, String key)
        {
            ArrayList<String> list = new ArrayList<String>();
            
            String value = bundle.getString(key);
            if(value != null)
            {
                list.add(value);
            }
            else
            {
                Bundle valueBundle = bundle.getBundle(key);
                if(valueBundle != null)
                {
                    for(String bundleKey : valueBundle.keySet())
                    {
                        value = valueBundle.getString(bundleKey);
                        if(value != null)
                        {
                            list.add(value);
                        }
                    }
                }
            }
            
            return list;
        }
    }
    
    /**
     * Holds whichever outcome arrived: a Graph response, a dialog result JSON, or a dialog error.
     * Each callback in this class sets exactly one of them.
     */
    class nsFBResponse
    {
        private GraphResponse _graphResponse = null;
        private JSONObject _gameDialogResponse = null;
        private FacebookException _gameDialogError = null;
        
        public void setGraphResponse(GraphResponse response)
        {
            Log.i(TAG, "nsFBResponse setGraphResponse");
            _graphResponse = response;
        }
        
        public void setGameDialogResponse(JSONObject json)
        {
            Log.i(TAG, "nsFBResponse setGameDialogResponse");
            _gameDialogResponse = json;
        }
        
        public void setGameDialogError(FacebookException error)
        {
            Log.i(TAG, "nsFBResponse setGameDialogError");
            _gameDialogError = error;
        }
        
        public boolean isCompleted()
        {
            Log.i(TAG, "nsFBResponse isCompleted");
            // All three fields start as null, so this is false until a callback stores something.
            return _graphResponse != null || _gameDialogResponse != null || _gameDialogError != null;
        }
        
        public String getRawResponse()
        {
            Log.i(TAG, "nsFBResponse getRawResponse");
            if(isCompleted() == false)
            {
                return null;
            }
            
            if(_graphResponse != null)
            {
                // For graph responses the raw result is the response text as received, also when
                // the response carries an error, so callers should check wasError() first.
                return _graphResponse.getRawResponse();
            }
            
            // After a dialog error or cancel there is no dialog result, so this gives null.
            return _gameDialogResponse != null ? _gameDialogResponse.toString() : null;
        }
        
        public String getErrorString()
        {
            Log.i(TAG, "nsFBResponse getErrorString");
            // Graph responses are checked first. For them, wasError has already confirmed that
            // getError is non-null.
            if(isCompleted() && wasError())
            {
                if(_graphResponse != null)
                {
                    return _graphResponse.getError().getErrorMessage();
                }
                if(_gameDialogError != null)
                {
                    // Throwable.toString gives the class name and the message, for example
                    // "com.facebook.FacebookException: GameRequestDialog was cancelled".
                    return _gameDialogError.toString();
                }
            }
             
            return null;
        }
        
        /**
         * Only Graph errors carry a code. Dialog errors, cancellations, successful responses and
         * incomplete responses all give -1.
         */
        public int getErrorCode()
        {
            Log.i(TAG, "nsFBResponse getErrorCode");
            if(isCompleted() && wasError())
            {
                if(_graphResponse != null)
                {
                    return _graphResponse.getError().getErrorCode();
                }
            }

            return -1;
        }
        
        public boolean wasError()
        {
            Log.i(TAG, "nsFBResponse wasError");
            if(isCompleted() == false)
            {
                return false;
            }
            
            if(_graphResponse != null)
            {
                // A Graph response counts as an error only when it carries a FacebookRequestError,
                // whatever the raw text contains.
                return _graphResponse.getError() != null;
            }
            
            return _gameDialogError != null;
        }
    }
    
    /**
     * Owns the login callback and the CallbackManager shared with game request dialogs.
     * _authInProgress is set when a login starts and cleared by each login outcome, which is how
     * terminate knows whether a login is still pending.
     */
    class nsFBSession extends ActivitySlave
    {
        private LoginManager _loginManager = null;
        private boolean _authInProgress = false;
        private CallbackManager _callbackManager = null;
        /**
         * Game requests whose outcome is forced on resume; nsFBGameRequest_Create and
         * nsFBGameRequest_Delete add and remove them through nsFB._session.
         */
        private ArrayList<nsFBGameRequest> _gameRequests = new ArrayList<nsFBGameRequest>();
        
        nsFBSession()
        {
            Log.i(TAG, "nsFBSession ctor");
            _loginManager = LoginManager.getInstance();
            _callbackManager = CallbackManager.Factory.create();
            // Each outcome clears _authInProgress before calling native code, so a later terminate
            // does not report that login a second time.
            _loginManager.registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.i(TAG, "nsFBSession FacebookCallback onSuccess");
                    _authInProgress = false;
                    Log.i(TAG, "granted permissions: " + loginResult.getRecentlyGrantedPermissions().toString());
                    nativeAuthorizeCallback(nsFBSession.this, true);
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "nsFBSession FacebookCallback onCancel");
                    _authInProgress = false;
                    nativeAuthorizeCallback(nsFBSession.this, false);
                 }

                @Override
                public void onError(FacebookException exception) {
                    Log.i(TAG, "nsFBSession FacebookCallback onError");
                    _authInProgress = false;
                    Log.i(TAG, "error: " + exception.toString());
                    nativeAuthorizeCallback(nsFBSession.this, false);
                }
            });
        }
        
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            Log.i(TAG, "nsFBSession onActivityResult request: " + requestCode + " result: " + resultCode);
            // Login and game dialog callbacks only fire through this forwarding to the
            // CallbackManager.
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        
        
        @Override
        protected void onResume()
        {
            Log.i(TAG, "nsFBSession onResume");
            // Every registered request is force-cancelled on each resume. When the activity result
            // is relayed before the resume, as Android orders them, a dialog's real result is
            // delivered first and forceCancel then does nothing.
            for(nsFBGameRequest request : _gameRequests)
            {
                request.forceCancel();
            }
        }
        
        public void registerGameRequest(nsFBGameRequest request)
        {
            // Duplicates are kept; remove drops one occurrence at a time.
            _gameRequests.add(request);
        }
        
        public void unregisterGameRequest(nsFBGameRequest request)
        {
            _gameRequests.remove(request);
        }
        
        public void terminate()
        {
            Log.i(TAG, "nsFBSession terminate");
            // A login that is still pending is reported as failed.
            if(_authInProgress)
            {
                nativeAuthorizeCallback(nsFBSession.this, false);
            }
        }
        
        public void setLoginBehavior(int loginBehaviour)
        {
            Log.i(TAG, "nsFBSession setLoginBehavior");
            LoginBehavior behavior = convertLoginBehavior(loginBehaviour);
            _loginManager.setLoginBehavior(behavior);
        }
        
        public void setDefaultAudience(int defaultAudience)
        {
            Log.i(TAG, "nsFBSession setDefaultAudience");
            DefaultAudience audience = convertDefaultAudience(defaultAudience);     
            _loginManager.setDefaultAudience(audience);
        }
        
        public boolean authorizeRead(String[] permissions)
        {
            Log.i(TAG, "nsFBSession authorizeRead");
            
            // Copied into a mutable ArrayList; a null array makes Arrays.asList throw
            // NullPointerException.
            List<String> permissionsList = new ArrayList<String>(Arrays.asList(permissions)); 
            _authInProgress = true;
            // Returns true without waiting; the outcome arrives later on nativeAuthorizeCallback.
            _loginManager.logInWithReadPermissions(getActivity(), permissionsList);
            
            return true;
        }
        
        public boolean authorizePublish(String[] permissions)
        {
            Log.i(TAG, "nsFBSession authorizePublish");
            
            List<String> permissionsList = new ArrayList<String>(Arrays.asList(permissions)); 
            _authInProgress = true;
            // Same flow as authorizeRead, but requests publish permissions using the audience set
            // beforehand.
            _loginManager.logInWithPublishPermissions(getActivity(), permissionsList);
            
            return true;
        }
        
        public void logOut()
        {
            Log.i(TAG, "nsFBSession logOut");
            _loginManager.logOut();
        }
        
        public boolean isCurrentAccessTokenActive()
        {
            Log.i(TAG, "nsFBSession isCurrentAccessTokenActive");
            return AccessToken.isCurrentAccessTokenActive();
        }
        
        public String[] getPermissions()
        {
            Log.i(TAG, "nsFBSession getPermissions");
            AccessToken token = AccessToken.getCurrentAccessToken();
            if(token == null)
            {
                return null;
            }
            
            Set<String> permissions = token.getPermissions();
            // Order follows the set's iteration; a token with no permissions gives an empty array.
            return permissions.toArray(new String[0]);
        }
        
        public String getAccessTokenString()
        {
            Log.i(TAG, "nsFBSession getAccessTokenString");
            AccessToken token = AccessToken.getCurrentAccessToken();
            if(token == null)
            {
                return null;
            }
            
            // An expired token gives null just like a missing one, so callers cannot tell the two
            // cases apart.
            if(token.isExpired())
            {
                Log.e(TAG, "Token expired.");
                return null;
            }
            
            return token.getToken();
        }
        
        public CallbackManager getCallbackManager()
        {
            return _callbackManager;
        }
                
        private LoginBehavior convertLoginBehavior(int behavior)
        {
            // Maps 1 to NATIVE_WITH_FALLBACK, 2 to WEB_ONLY, 3 to DEVICE_AUTH and 4 to
            // WEB_VIEW_ONLY; any other value falls back to NATIVE_WITH_FALLBACK.
            switch(behavior)
            {   
                case 1:
                    return LoginBehavior.NATIVE_WITH_FALLBACK;
                case 2:
                    return LoginBehavior.WEB_ONLY;
                case 3:
                    return LoginBehavior.DEVICE_AUTH;
                case 4:
                    return LoginBehavior.WEB_VIEW_ONLY;
                default:
                    return LoginBehavior.NATIVE_WITH_FALLBACK;
            }
        }
        
        private DefaultAudience convertDefaultAudience(int audience)
        {
            // Maps codes 0, 10, 20 and 33; an unknown code becomes EVERYONE, not NONE.
            switch(audience)
            {   
                case 0:
                    return DefaultAudience.NONE;
                case 10:
                    return DefaultAudience.ONLY_ME;
                case 20:
                    return DefaultAudience.FRIENDS;
                case 33:
                    return DefaultAudience.EVERYONE;
                default:
                    return DefaultAudience.EVERYONE;
            }
        }
    }
    
    /**
     * Implemented in native code. It receives the session handle, and success is true only from
     * onSuccess.
     */
    public native void nativeAuthorizeCallback(Object session, boolean success);
    /**
     * Receives the same request and response handles that native code already holds.
     */
    public native void nativeRequestCallback(Object request, Object response);
    /**
     * Called once per game request, guarded by _handled, with a response that is either a result
     * or an error.
     */
    public native void nativeGameRequestCallback(Object request, Object response);
}
