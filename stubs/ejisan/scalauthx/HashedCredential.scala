// Stand-in for the unserved scalauthx library: only the members this project calls.
package ejisan.scalauthx

import java.security.{ MessageDigest, SecureRandom }
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import scala.concurrent.{ ExecutionContext, Future }

/** A secret stored as its random salt and the hash derived from both. */
case class HashedCredential(salt: Array[Byte], hash: Array[Byte])

/**
 * Hashes secrets with a password-based key derivation; lengths are in bytes.
 */
class HashedCredentialFactory(
  version: Int,
  algorithm: String,
  randomAlgorithm: String,
  saltLength: Int,
  hashLength: Int,
  iterations: Int) {

  private def derive(secret: String, salt: Array[Byte]): Array[Byte] =
    SecretKeyFactory.getInstance(algorithm)
      .generateSecret(new PBEKeySpec(secret.toCharArray, salt, iterations, hashLength * 8))
      .getEncoded

  def generate(secret: String)(implicit ec: ExecutionContext): Future[HashedCredential] = Future {
    val salt = new Array[Byte](saltLength)
    SecureRandom.getInstance(randomAlgorithm).nextBytes(salt)
    HashedCredential(salt, derive(secret, salt))
  }

  def verify(secret: String, hashed: HashedCredential)(implicit ec: ExecutionContext): Future[Boolean] = Future {
    MessageDigest.isEqual(derive(secret, hashed.salt), hashed.hash)
  }
}
