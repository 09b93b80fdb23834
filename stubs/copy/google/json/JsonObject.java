/** Stand-in for the maker's copy of Gson's JsonObject: hands on to the real com.google.gson.JsonObject. */
package copy.google.json;

public class JsonObject {
    private final com.google.gson.JsonObject delegate = new com.google.gson.JsonObject();

    public void addProperty(String property, String value) {
        delegate.addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        delegate.addProperty(property, value);
    }

    public void addProperty(String property, Boolean value) {
        delegate.addProperty(property, value);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
