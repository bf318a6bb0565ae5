/*
 * Adds access checks over a group of subject ids to the ACL service, for a realm key and a set of
 * permission attributes.
 */
package cyrebex.mrid

import java.util.UUID

import cats.data.EitherT
import ejisan.scalauthx.Permissions.ValueSet
import cyrebex.mrid.error.SubjectError

import scala.concurrent.{ExecutionContext, Future}

trait GroupSubjectSupport extends ACLService {

    def get(idSubjects: Seq[UUID], keyRealm: String, attributes: ValueSet)(implicit ec: ExecutionContext): Future[(ValueSet, ValueSet)]

    /**
     * Returns a SubjectError on the left, or a ValueSet on the right.
     */
    def attempt(idSubjects: Seq[UUID], keyRealm: String, attributes: ValueSet)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, ValueSet]

}
