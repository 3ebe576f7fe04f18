/*
 * Collects name/value pairs through Builder and freezes them into an OkHttp FormBody, which
 * HttpRequest passes to OkHttp as the POST body through toOkHttp.
 */
package unnamed;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * A form-encoded request body; OkHttp's FormBody does the encoding.
 */
public class FormData {
    public final FormBody body;

    FormData(FormBody body) {
        this.body = body;
    }

    RequestBody toOkHttp() {
        return body;
    }

    public static class Builder {
        public final FormBody.Builder builder = new FormBody.Builder();

        /**
         * Pairs keep their order, and a repeated name adds a second pair rather than replacing the
         * first.
         */
        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormData build() {
            return new FormData(builder.build());
        }
    }
}
