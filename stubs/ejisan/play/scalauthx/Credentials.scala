// Stand-in for the unserved play-scalauthx library: only the members this project calls.
package ejisan.play.scalauthx

import java.nio.charset.StandardCharsets
import java.util.Base64

/** HTTP Basic credentials. */
case class BasicAuthCredential(username: String, password: String)

object BasicAuthCredential {

  /** Parses `Basic base64(user:password)`; throws IllegalArgumentException when malformed. */
  def fromHeaderBody(value: String): BasicAuthCredential = {
    val decoded = new String(Base64.getDecoder.decode(Credentials.token(value, "Basic")), StandardCharsets.UTF_8)
    decoded.indexOf(':') match {
      case -1 => throw new IllegalArgumentException("Basic credentials need a colon")
      case i  => BasicAuthCredential(decoded.take(i), decoded.drop(i + 1))
    }
  }

  def wwwAuthenticateHeader(realm: String): (String, String) =
    "WWW-Authenticate" -> s"""Basic realm="$realm""""
}

/** An OAuth bearer token. */
case class BearerTokenCredential(token68: String)

object BearerTokenCredential {

  /** Parses `Bearer <token>`; throws IllegalArgumentException when malformed. */
  def fromHeaderBody(value: String): BearerTokenCredential =
    BearerTokenCredential(Credentials.token(value, "Bearer"))
}

private object Credentials {

  /** The part after the scheme, which is matched without regard to case. */
  def token(value: String, scheme: String): String = value.split(' ') match {
    case Array(s, token) if s.equalsIgnoreCase(scheme) && token.nonEmpty => token
    case _ => throw new IllegalArgumentException(s"not a $scheme authorization")
  }
}
