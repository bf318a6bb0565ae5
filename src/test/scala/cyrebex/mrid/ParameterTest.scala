/*
 * Checks the JSON field names of ACE and Realm, and that each parameter type parses its own values
 * but throws on any other string.
 */
package cyrebex.mrid

import java.util.UUID

import ejisan.scalauthx.Permissions.{ Delete, View }
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json

import cyrebex.mrid.error.OIDCError._
import cyrebex.mrid.parameter._

class ParameterTest {

  @Test def jsonCarriesTheDocumentedFieldNames(): Unit = {
    val id = UUID.randomUUID()
    assertEquals(
      Json.obj("subject" -> id, "realm" -> "documents", "denied" -> true, "permissions" -> Seq("View", "Delete")),
      ACE(id, "documents", isDenied = true, List(View, Delete)).toJson)

    val realm = Realm("documents", "Documents")
    assertEquals(Json.obj("key" -> "documents", "label" -> "Documents"), realm.toJson)
    // Reading the JSON back through realmFormat yields an equal Realm.
    assertEquals(realm, realm.toJson.as[Realm](Realm.Implicits.realmFormat))
  }

  @Test def parametersAcceptTheirValuesOnly(): Unit = {
    // Each value parses back from its own string form.
    for (value <- Seq(Confidential, Public)) assertEquals(value, ClientType.fromString(value.value))
    for (value <- Seq(CodeResponse, TokenResponse)) assertEquals(value, ResponseType.fromString(value.value))
    for (value <- Seq(BearerToken, MacToken)) assertEquals(value, TokenType.fromString(value.value))
    // Each type throws its own error. "code token" is refused as a response type, and "Bearer" is
    // refused as a token type.
    assertThrows(classOf[IllegalClientTypeError], () => ClientType.fromString("private"))
    assertThrows(classOf[IllegalResponseTypeError], () => ResponseType.fromString("code token"))
    assertThrows(classOf[IllegalTokenTypeError], () => TokenType.fromString("Bearer"))
  }
}
