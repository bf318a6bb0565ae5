/*
 * Declares a single attribute check for a subject in a realm, yielding a ValueSet or a
 * SubjectError.
 */
package cyrebex.mrid

import scala.concurrent.{ ExecutionContext, Future }
import cats.data.EitherT
import java.util.UUID
import ejisan.scalauthx.Permissions.ValueSet
import cyrebex.mrid.error.SubjectError

trait ACLsService {

  def attempt(idSubject: UUID, keyRealm: String, attributes: ValueSet)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, ValueSet]
}
