/*
 * Writes a store's settings as one indented UTF-8 JSON object of string members and reads such an
 * object back member by member. Malformed input ends as an IOException.
 */
package t3.utils.settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One JSON object with a string member per setting.
 */
class JsonFormat extends PropertyStoreFormat
{
  @Override
  public void save( PropertyStore properties, OutputStream out )
    throws IOException
  {
    // The writer is flushed, not closed, so that a wrapping format can go on with the stream.
    JsonWriter writer = new JsonWriter( new OutputStreamWriter( out, StandardCharsets.UTF_8 ) );
    writer.setIndent( "  " );
    writer.beginObject();
    // Members come out in name order because toMap returns a sorted snapshot.
    for( Map.Entry<String, String> e : properties.toMap().entrySet() )
    {
      writer.name( e.getKey() ).value( e.getValue() );
    }
    writer.endObject();
    writer.flush();
  }

  @Override
  public void load( PropertyStore properties, InputStream in )
    throws IOException
  {
    try
    {
      // getAsJsonObject throws IllegalStateException when the top level is not an object, such as
      // an array, and the catch below turns that into an IOException.
      JsonObject object = JsonParser.parseReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) ).getAsJsonObject();
      for( Map.Entry<String, JsonElement> e : object.entrySet() )
      {
        // Objects, arrays and JSON null are skipped. Numbers and booleans keep their text, so
        // {"n": 5} sets n to "5".
        if( e.getValue().isJsonPrimitive() )
        {
          properties.setString( e.getKey(), e.getValue().getAsString() );
        }
      }
    }
    catch( JsonParseException | IllegalStateException e )
    {
      throw new IOException( "Not a settings JSON object", e );
    }
  }
}
