/*
 * Checks whether a subject holds every requested attribute in a realm by merging its groups' ACL
 * with its own account ACL, looked up one after another in one Future; any missing attribute
 * yields a Left.
 */
package cyrebex.mrid.client

import cats.data.EitherT
import ejisan.scalauthx.Permissions.ValueSet

import java.util.UUID
import scala.concurrent.{ExecutionContext, Future}
import cyrebex.mrid.{ACLService, ACLsService, GroupSubjectSupport, SubjectGroupRepository}
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.error.SubjectError.InsufficientPermissionError

trait DefaultACLsWithGroupService[AASS <: ACLService, GASS <: ACLService with GroupSubjectSupport, SGR <: SubjectGroupRepository[_]]
    extends ACLsService {

  def accountAclService: AASS

  def groupAclService: GASS

  def subjectGroupRepo: SGR

  override def attempt(
      idSubject: UUID,
      keyRealm: String,
      attributes: ValueSet
  )(implicit ec: ExecutionContext): EitherT[Future, SubjectError, ValueSet] =
    EitherT {
      for {
        accountAcl <- accountAclService.get(idSubject, keyRealm)
        idGroups   <- subjectGroupRepo.getGroups(idSubject)
        groupAcl   <- groupAclService.get(idGroups, keyRealm, attributes)
        // group grants, then the account's own grants and denials on top
        permissions = groupAcl._1 -- groupAcl._2 ++ accountAcl._1 -- accountAcl._2
      } yield {
        // Passes only if every requested attribute survives the merge, so an empty request always
        // passes; the Right carries the whole merged set, not just the requested attributes.
        if (attributes.forall(permissions.contains))
          Right(permissions)
        else
          Left(InsufficientPermissionError)
      }
    }

}
