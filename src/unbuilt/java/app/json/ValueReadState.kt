/*
 * Reads one JSON element by matching the lexer's token code against four constants and handing off
 * to the object, array or primitive readers; any other code goes to the lexer with a message.
 */
package app.json

import cc.JsonNode
import com.google.android.gms.internal.ads.i2_2
import na.JsonValue
import p2.JsonReader

private const val TC_BEGIN_OBJECT: Byte = 6
private const val TC_BEGIN_ARRAY: Byte = 8
private const val TC_TRUE: Byte = 1
private const val TC_FALSE: Byte = 0

// Reads the next element, dispatching on the lexer's next token.
public suspend fun JsonReader.ValueReadState(
    scope: JsonValue,
    unit: Unit
): JsonNode {
    val lexer = this.lexer as i2_2
    // The codes are compared as Byte values.
    return when (lexer.w()) {
        TC_BEGIN_OBJECT -> JsonReader.readObject(
            this,
            scope
        )

        TC_BEGIN_ARRAY -> readArray()
        TC_TRUE -> readPrimitive(true)
        TC_FALSE -> readPrimitive(false)
        else -> lexer.p("Can't begin reading element, unexpected token")
    }
}
