/*
 * Checks the signed token's string form: extraction returns the subject and issue time,
 * verification needs the token's own signing key, and malformed strings yield None.
 */
package cyrebex.mrid

import java.time.Instant
import java.util.UUID

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import cyrebex.mrid.parameter.BearerToken

class TokenTest {

  private val token  = Token(UUID.randomUUID(), BearerToken, Instant.now.plusSeconds(60))
  private val signed = token.signedToken

  @Test def signedTokenRoundTrips(): Unit = {
    // The pattern throws a MatchError, failing the test, if extraction gives None.
    val Some((idSubject, issuedAt, _)) = Token.extractSignedToken(signed)
    assertEquals(token.idSubject, idSubject)
    assertEquals(token.issuedAt, issuedAt)
    assertTrue(token.verifySignedToken(signed))
    // The same token under a freshly generated signing key rejects the signature.
    assertFalse(token.copy(signingKey = Token.generateSigningKey()).verifySignedToken(signed))
  }

  @Test def malformedSignedTokensGiveNone(): Unit = {
    // A signed token has exactly three dot-separated parts.
    val Array(subject, _, signature) = signed.split('.')
    // Two parts, four parts, an empty middle part, and characters outside Base64.
    for (malformed <- Seq(s"$subject.$signature", s"$signed.$signature", s"$subject..$signature", "!!.AQ.AQ"))
      assertEquals(None, Token.extractSignedToken(malformed), malformed)
  }
}
