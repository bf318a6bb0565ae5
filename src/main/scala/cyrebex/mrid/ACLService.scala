/*
 * Declares access control per subject and realm. It reads permission sets, checks requested
 * attributes, and grants or revokes attributes on the allowed or denied entry. Failures come back
 * as SubjectError inside EitherT.
 */
package cyrebex.mrid

import scala.concurrent.{ ExecutionContext, Future }
import cats.data.EitherT
import java.util.UUID
import ejisan.scalauthx.Permissions.ValueSet
import cyrebex.mrid.error.SubjectError

trait ACLService {

  def get(idSubject: UUID, keyRealm: String)(implicit ec: ExecutionContext): Future[(ValueSet, ValueSet)]

  def attempt(idSubject: UUID, keyRealm: String, attributes: ValueSet)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, ValueSet]

  /**
   * The isDenied flag picks the entry that receives the attributes, and the resulting ACE is
   * returned.
   */
  def grant(idSubject: UUID, keyRealm: String, isDenied: Boolean, attributes: ValueSet)(
    implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, ACE]

  def revoke(idSubject: UUID, keyRealm: String, isDenied: Boolean, attributes: ValueSet)(
    implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, ACE]
}
