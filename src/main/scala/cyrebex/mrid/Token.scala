package cyrebex.mrid

import java.nio.{ BufferUnderflowException, ByteBuffer }
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.{ Base64, UUID }
import javax.crypto.{ KeyGenerator, Mac }
import javax.crypto.spec.SecretKeySpec
import java.security.{ MessageDigest, SecureRandom }

import cyrebex.mrid.parameter.TokenType

/** Represents an immutable token that may be used to authenticate a subject
  * identity.
  *
  * @constructor create a new Token with the specified subject, type, and
  * expiration time.
  * @param idSubject a subject identification.
  * @param signingKey a key used to sign the token.
  * @param tokenType a token type.
  * @param expiresAt an expiration time.
  * @param issuedAt an issue time.
  */
case class Token(
  idSubject: UUID,
  signingKey: Array[Byte],
  tokenType: TokenType,
  expiresAt: Long,
  issuedAt: Long) {

  /** Gets a lifetime of this token in seconds. */
  def expiresIn = expiresAt - issuedAt

  /** Gets a signed token. */
  def signedToken: String = {
    // Output has three unpadded base64url parts: 16 UUID bytes, issuedAt as minimal
    // two's-complement bytes (1000 gives 03 E8), and the HMAC.
    val enc = Base64.getUrlEncoder.withoutPadding
    val buffer = ByteBuffer.allocate(16)
    buffer.putLong(idSubject.getMostSignificantBits)
    buffer.putLong(idSubject.getLeastSignificantBits)
    s"${enc.encodeToString(buffer.array)}" +
      s".${enc.encodeToString(BigInt(issuedAt).toByteArray)}" +
      s".${enc.encodeToString(Token.sign(this))}"
  }

  /** Checks that the signed token carries this token's subject, issue time
    * and signature.
    */
  def verifySignedToken(signedToken: String): Boolean = {
    Token.extractSignedToken(signedToken) match {
      case Some((atIdSubject, atIssuedAt, atSignature)) =>
        val signature = Token.sign(this)
        idSubject == atIdSubject &&
        issuedAt == atIssuedAt &&
        MessageDigest.isEqual(signature, atSignature)
      case _ => false
    }
  }
}

/** Companion object for Token. */
object Token {

  /** The HMAC algorithm used for signing. */
  val ALGORITHMS = "HmacSHA1"

  /**
   * The explicit parameter types pick the five-argument apply over the three-argument overload.
   */
  val tupled =
    (Token.apply(_: UUID, _: Array[Byte], _: TokenType, _: Long, _: Long)).tupled

  /** Creates a new token with a fresh signing key, issued now.
    *
    * @param idSubject a subject identification.
    * @param tokenType a token type.
    * @param expiresAt an expiration time.
    */
  def apply(
    idSubject: UUID,
    tokenType: TokenType,
    expiresAt: Instant): Token = {

    // Both times are whole epoch seconds, and any sub-second part of expiresAt is dropped.
    Token(
      idSubject,
      generateSigningKey(),
      tokenType,
      expiresAt.getEpochSecond,
      Instant.now.getEpochSecond)
  }

  def generateSigningKey(): Array[Byte] = {
    // Throws if the SunJCE provider or the NativePRNGNonBlocking source is unavailable.
    val key = KeyGenerator.getInstance(ALGORITHMS, "SunJCE")
    key.init(SecureRandom.getInstance("NativePRNGNonBlocking"))
    key.generateKey.getEncoded
  }

  def sign(token: Token): Array[Byte] = {
    val mac = Mac.getInstance(ALGORITHMS)
    mac.init(new SecretKeySpec(token.signingKey, ALGORITHMS))
    // Signs only the subject string plus the decimal issuedAt, so tokenType and expiresAt leave
    // signed strings unchanged.
    mac.doFinal(
      (token.idSubject.toString + token.issuedAt)
        .getBytes(StandardCharsets.US_ASCII))
  }

  /** Splits a signed token into its subject, issue time and signature, or
    * gives None if it is malformed.
    */
  def extractSignedToken(signedToken: String)
      : Option[(UUID, Long, Array[Byte])] = signedToken.split('.') match {

    // Exactly three parts are required. UUID bytes beyond 16 are ignored, and an issuedAt longer
    // than 8 bytes keeps only its low 64 bits.
    case Array(idSubject, issuedAt, base64urlToken) =>
      try {
        val buffer = ByteBuffer.wrap(Base64.getUrlDecoder.decode(idSubject))
        Some(
          new UUID(buffer.getLong, buffer.getLong),
          BigInt(Base64.getUrlDecoder.decode(issuedAt)).toLong,
          Base64.getUrlDecoder.decode(base64urlToken))
      } catch {
        // An empty issuedAt part ends up here.
        case e: NumberFormatException => None
        case e: IllegalArgumentException => None
        case e: BufferUnderflowException => None
      }
    case _ => None
  }
}
