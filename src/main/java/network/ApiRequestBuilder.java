package network;

import android.content.Context;

import data.registry.DataRegistry;
import io.selvedex.sdk.component.AbxLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to an SDK server: url, method, headers and a JSON body taken from a request
 * model.
 */
public class ApiRequestBuilder {
    public enum RequestMethod { GET, POST, DELETE }

    /**
     * A request model: its JSON is the body and it knows the URL it goes to.
     */
    public interface Body {
        JSONObject getJson() throws JSONException;

        String getUrl();
    }

    public final DataRegistry registry;
    public final Context context;
    public String url;
    public RequestMethod method = RequestMethod.POST;
    public HashMap<String, String> headers = new HashMap<>();
    public String body;

    public ApiRequestBuilder(DataRegistry registry, Context context) {
        this.registry = registry;
        this.context = context;
    }

    public ApiRequestBuilder setBody(Body model) {
        return build(model, RequestMethod.POST);
    }

    public ApiRequestBuilder setDeleteBody(Body model) {
        return build(model, RequestMethod.DELETE);
    }

    /**
     * A model whose JSON cannot be built leaves the body empty; the server then refuses the call.
     */
    public final ApiRequestBuilder build(Body model, RequestMethod method) {
        this.url = model.getUrl();
        this.method = method;
        try {
            this.body = model.getJson().toString();
        } catch (JSONException e) {
            AbxLog.e("ApiRequestBuilder: cannot build request body " + e, true);
        }
        return this;
    }
}
