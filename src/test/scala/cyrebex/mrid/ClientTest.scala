/*
 * Tests client authentication end to end over HTTP against the fixture's server, plus direct calls
 * to the services. Basic credentials earn a bearer token, and that token reaches /client until it
 * is revoked or altered. Bearer authentication reports faults in a fixed order, and changing a
 * secret requires the current one.
 */
package cyrebex.mrid

import java.time.Instant
import java.util.UUID

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{ JsObject, Json }
import play.api.test.FakeRequest

import cyrebex.mrid.Fixture._
import cyrebex.mrid.error.OIDCError.IllegalTokenFormatError
import cyrebex.mrid.error.SubjectError._

class ClientTest {

  /**
   * Works for fresh clients because newClient stores them with the seed's secret.
   */
  private def issue(client: UUID): String =
    (Json.parse(send("POST", "/token", basic(client, seed.secret)).body) \ "access_token").as[String]

  @Test def clientCredentialsIssueAVerifiableToken(): Unit = {
    val response = send("POST", "/token", basic(seed.client, seed.secret))
    assertEquals(200, response.statusCode)
    val body = Json.parse(response.body)
    assertEquals("bearer", (body \ "token_type").as[String])
    assertEquals(600L, (body \ "expires_in").as[Long])
    assertTrue(await(example.tokenService.verifyToken((body \ "access_token").as[String]).value).isDefined)

    // Wrong secret, Basic value that is not Base64, and no header at all: each gets 401 with the
    // same Basic challenge.
    for (headers <- Seq(Seq(basic(seed.client, "wrong")), Seq("Authorization" -> "Basic not-base64"), Nil)) {
      val refused = send("POST", "/token", headers: _*)
      assertEquals(401, refused.statusCode)
      assertEquals("Basic realm=\"mrid.client\"", refused.headers.firstValue("WWW-Authenticate").get)
    }
    // The restricted client presents the right secret and is still refused.
    assertEquals(401, send("POST", "/token", basic(seed.restrictedClient, seed.secret)).statusCode)
  }

  @Test def bearerTokenGivesTheClientUntilRevoked(): Unit = {
    val client = newClient()
    val token  = issue(client.id)
    val found  = send("GET", "/client", bearer(token))
    assertEquals(200, found.statusCode)
    val json = Json.parse(found.body).as[JsObject]
    assertEquals(client.id.toString, (json \ "id").as[String])
    // Exact key set: any field added to the client's JSON fails this test.
    assertEquals(Set("id", "client_type", "registered_at", "updated_at", "is_restricted", "is_disabled"), json.keys)

    // Replaces the last two characters with BB when they are already AA, otherwise with AA, so the
    // token always changes.
    val tampered = token.dropRight(2) + (if (token.endsWith("AA")) "BB" else "AA")
    assertEquals(401, send("GET", "/client", bearer(tampered)).statusCode)
    assertEquals(204, send("DELETE", "/token", bearer(token)).statusCode)
    assertEquals(401, send("GET", "/client", bearer(token)).statusCode)
  }

  @Test def tokenAuthenticationReportsTheFirstFault(): Unit = {
    // Issues tokens through the service, bypassing /token, so restricted, disabled and unknown ids
    // still get one to test with.
    def authenticate(idClient: UUID, header: Option[String] = None) = {
      val token = await(example.tokenService.issueToken(idClient)).signedToken
      val request = FakeRequest().withHeaders("Authorization" -> header.getOrElse(s"Bearer $token"))
      await(example.clientActionApi.authenticateClientByToken(request).value)
    }
    val both = newClient(isRestricted = true, disabledAt = Some(Instant.now))
    // A client both restricted and disabled reports restricted first.
    assertEquals(Left(SubjectRestrictedError(both.id)), authenticate(both.id))
    val disabled = newClient(disabledAt = Some(Instant.now))
    assertEquals(Left(SubjectDisabledError(disabled.id)), authenticate(disabled.id))
    // The token is well-formed, but its subject was never stored.
    assertEquals(Left(SubjectNotFoundError), authenticate(UUID.randomUUID()))
    // A Basic header fails bearer parsing, and the error carries the header value.
    assertEquals(Left(OIDC(IllegalTokenFormatError(Some("Basic abc")))), authenticate(UUID.randomUUID(), Some("Basic abc")))
  }

  @Test def updateSecretNeedsTheCurrentOne(): Unit = {
    val service = example.clientService
    val client  = newClient()
    // A wrong current secret changes nothing; the next line shows the old secret still works.
    assertEquals(Left(AuthenticationError), await(service.updateSecret(client.id, "wrong", "other").value))
    assertTrue(await(service.authenticate(client.id, seed.secret).value).isRight)

    // After the change the old secret is rejected.
    assertEquals(Right(true), await(service.updateSecret(client.id, seed.secret, "new secret").value))
    assertEquals(Right(client.id), await(service.authenticate(client.id, "new secret").value).map(_.id))
    assertEquals(Left(AuthenticationError), await(service.authenticate(client.id, seed.secret).value))
    assertEquals(Left(SubjectNotFoundError), await(service.updateSecret(UUID.randomUUID(), "a", "b").value))
  }
}
