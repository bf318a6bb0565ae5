/*
 * Reads and edits a subject's access-control entries within a realm, using an entry repository and
 * a subject repository. `get` loads the entries and folds them into separate allowed and denied
 * permission sets. `attempt` builds on `get` to check a request. `grant` and `revoke` first
 * confirm that the subject exists, then locate the entry for the subject, realm and deny flag.
 * They merge attributes into it or strip attributes from it, and store the result.
 */
package cyrebex.mrid
package client

import java.util.UUID

import scala.concurrent. { ExecutionContext, Future }

import cats.data.EitherT
import cats.implicits._

import ejisan.scalauthx. { Permissions => Attributes }

import cyrebex.mrid.PermissionImplicitConversions._
import cyrebex.mrid.error._

trait DefaultACLService[AR <: ACERepository, SR <: SubjectRepository[_]] extends ACLService {
  self =>

  def aceRepo: AR

  def subjectRepo: SR

  def get(idSubject: UUID, keyRealm: String)(
    implicit ec: ExecutionContext
  ): Future[(Attributes.ValueSet, Attributes.ValueSet)] =
    self.aceRepo.get(idSubject, keyRealm).map { aces =>
      val subjectAllowed = valueListSeqToValueSet(aces.filter(_.isAllowed).map(_.permissions))
      val subjectDenied  = valueListSeqToValueSet(aces.filter(_.isDenied).map(_.permissions))
      (subjectAllowed, subjectDenied)
    }

  def attempt(idSubject: UUID, keyRealm: String, attributes: Attributes.ValueSet)(
    implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, Attributes.ValueSet] =
    EitherT {
      self.get(idSubject, keyRealm).map {
        case (subjectAllowed, subjectDenied) =>
          // Denial overrides allowance. For example, allowed {read, write} minus denied {write}
          // leaves {read}, so requesting {write} yields InsufficientPermissionError. An empty
          // request always passes and returns the effective set.
          val permissions = subjectAllowed -- subjectDenied
          if (attributes.forall(permissions.contains)) {
            Right(permissions)
          } else {
            Left(SubjectError.InsufficientPermissionError)
          }
      }
    }

  def grant(idSubject: UUID, keyRealm: String, isDenied: Boolean, attributes: Attributes.ValueSet)(
    implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, ACE] =
    // An unknown subject short-circuits to Left(SubjectNotFoundError) before any entry is read.
    self.subjectRepo.find(idSubject).toRight[SubjectError](SubjectError.SubjectNotFoundError).semiflatMap { _ =>
      self.aceRepo.find(idSubject, keyRealm, isDenied).semiflatMap { ace =>
        if(attributes.isEmpty) {
          Future.successful(ace)
        } else {
          // Going through toSet removes duplicates, so [read] merged with {read, write} stores
          // read and write once each.
          val newACE = ace.copy(permissions = (ace.permissions ++ attributes).toSet.toList)
          self.aceRepo.update(newACE).map(_ => newACE)
        }
      }.getOrElseF {
        // With no existing entry, a new one is built. It is stored only when it carries
        // attributes, so an empty grant returns an entry that was never saved.
        val newACE = new ACE(idSubject, keyRealm, isDenied, permissions = attributes)
        if(attributes.isEmpty) {
          Future.successful(newACE)
        } else {
          self.aceRepo.add(newACE).map(_ => newACE)
        }
      }
    }

  def revoke(idSubject: UUID, keyRealm: String, isDenied: Boolean, attributes: Attributes.ValueSet)(
    implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, ACE] =
    self.subjectRepo.find(idSubject).toRight[SubjectError](SubjectError.SubjectNotFoundError).semiflatMap { _ =>
      self.aceRepo.find(idSubject, keyRealm, isDenied).semiflatMap { ace =>
        if(attributes.isEmpty) {
          Future.successful(ace)
        } else {
          val newACE = ace.copy(permissions = ace.permissions -- attributes)
          // An entry left without permissions is removed instead of updated
          if(newACE.permissions.isEmpty) {
            self.aceRepo.delete(idSubject, keyRealm, isDenied).map(_ => newACE)
          } else {
            self.aceRepo.update(newACE).map(_ => newACE)
          }
        }
      }.getOrElseF {
        // With no matching entry there is nothing to remove, and an unsaved entry with no
        // permissions is returned.
        Future.successful(new ACE(idSubject, keyRealm, isDenied, Nil))
      }
    }

}
