/*
 * Checks a set of subjects' permissions in a realm: get merges the stored entries into allowed and
 * denied sets, and attempt removes denied from allowed, succeeding only if every requested
 * attribute remains.
 */
package cyrebex.mrid.client

import cats.data.EitherT
import ejisan.scalauthx.Permissions._
import java.util.UUID
import scala.concurrent.{ ExecutionContext, Future }
import cyrebex.mrid._
import cyrebex.mrid.PermissionImplicitConversions._
import cyrebex.mrid.error.SubjectError

trait DefaultGroupACLService[AR <: ACERepository, SR <: SubjectRepository[_] with SubjectGroupRepository[_]]
extends ACLService with DefaultACLService[AR, SR] with GroupSubjectSupport {
  def aceRepo: AR
  def subjectRepo: SR

  def get(idSubjects: Seq[UUID], keyRealm: String, attributes: ValueSet)
    (implicit ec: ExecutionContext): Future[(ValueSet, ValueSet)] =
    // A single find covers every given subject ID, so entries from all of them are pooled before
    // being split.
    aceRepo.find(idSubjects, keyRealm).map { aces =>
      // Permission lists of all allowing and all denying entries, merged into sets
      val groupAllowed: ValueSet = aces.filter(_.isAllowed).map(_.permissions)
      val groupDenied: ValueSet = aces.filter(_.isDenied).map(_.permissions)
      groupAllowed -> groupDenied
    }

  def attempt(idSubjects: Seq[UUID], keyRealm: String, attributes: ValueSet)
    (implicit ec: ExecutionContext): EitherT[Future, SubjectError, ValueSet] = EitherT {
    get(idSubjects, keyRealm, attributes).map {
      case (groupAllowed, groupDenied) =>
        // Denied permissions override allowed ones
        val permissions = groupAllowed -- groupDenied
        // For example, allowed {read, write} and denied {write} with request {read} gives
        // Right({read}), while request {write} gives Left; an empty request always passes.
        if (attributes.forall(permissions.contains)) Right(permissions)
        else Left(SubjectError.InsufficientPermissionError)
    }
  }
}
