/*
 * Implements the library's repository traits over TrieMaps that live only as long as their
 * instance. An abstract base shares lookup and validation for subjects, and the account and client
 * repositories each say which of their flags stop a subject from acting. Every write reports 1 or
 * 0 through affected, depending on whether it changed an entry. Tokens are keyed by subject and
 * issue time. ACEs are keyed by subject, realm and allow or deny, so a subject holds at most one
 * allow entry and one deny entry per realm.
 */
package cyrebex.mrid.example

import java.time.Instant
import java.util.UUID

import scala.collection.concurrent.TrieMap
import scala.concurrent.Future

import cats.data.{ EitherT, OptionT }
import ejisan.scalauthx.{ HashedCredential, Principal }

import cyrebex.mrid._
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.error.SubjectError._

/**
 * The example application's own repositories: plain concurrent maps, kept only while it runs.
 * Writes answer the number of entries they changed, as a database's row count would.
 */
object InMemory {
  /**
   * For example, affected(false) answers 0, as for a duplicate add or a delete of an absent key.
   */
  def affected(changed: Boolean): Future[Int] = Future.successful(if (changed) 1 else 0)
}
import InMemory.affected

/** A person or a group; a group is an account that others name in their idGroups. */
case class Account(id: UUID, idGroups: Seq[UUID] = Nil, isEnabled: Boolean = true, isLocked: Boolean = false)
  extends Principal[UUID]

/**
 * Subclasses supply invalid and flags; every lookup here reads the one subjects map.
 */
abstract class InMemorySubjectRepository[S <: Principal[UUID]] extends SubjectRepository[S] {

  /**
   * Public so callers can put subjects directly; seed() and Fixture add accounts this way.
   */
  val subjects: TrieMap[UUID, S] = TrieMap.empty

  /** Why the subject may not act, if it may not. */
  protected def invalid(subject: S): Option[SubjectError]

  /** The two flags that find(id, flag, flag) matches, in its order. */
  protected def flags(subject: S): (Boolean, Boolean)

  /**
   * An unknown id gives SubjectNotFoundError; otherwise the subclass's invalid decides, so a
   * restricted client gives SubjectRestrictedError.
   */
  private def check(idSubject: UUID): Either[SubjectError, S] =
    subjects.get(idSubject).toRight(SubjectNotFoundError).flatMap(subject => invalid(subject).toLeft(subject))

  def validate(idSubject: UUID): OptionT[Future, SubjectError] =
    // swap puts the error on the Some side: None means the subject exists and may act.
    OptionT(Future.successful(check(idSubject).swap.toOption))

  def find(idSubject: UUID): OptionT[Future, S] =
    OptionT(Future.successful(subjects.get(idSubject)))

  def find(idSubject: UUID, isEnabled: Boolean, isLocked: Boolean): OptionT[Future, S] =
    // Tuple equality: both flags must match. For clients the second flag is isRestricted, whatever
    // the parameter name says.
    OptionT(Future.successful(subjects.get(idSubject).filter(flags(_) == (isEnabled, isLocked))))

  def findValid(idSubject: UUID): EitherT[Future, SubjectError, S] =
    EitherT(Future.successful(check(idSubject)))
}

class InMemoryAccountRepository extends InMemorySubjectRepository[Account] with SubjectGroupRepository[Account] {

  protected def invalid(account: Account): Option[SubjectError] =
    // Disabled is checked before locked, so an account that is both reports SubjectDisabledError.
    if (!account.isEnabled) Some(SubjectDisabledError(account.id))
    else if (account.isLocked) Some(SubjectLockedError(account.id))
    else None

  protected def flags(account: Account): (Boolean, Boolean) = (account.isEnabled, account.isLocked)

  def getGroups(idSubject: UUID): Future[Seq[UUID]] =
    // An unknown subject has no groups rather than an error.
    Future.successful(subjects.get(idSubject).fold(Seq.empty[UUID])(_.idGroups))
}

class InMemoryClientRepository extends InMemorySubjectRepository[Client] with ClientRepository {

  protected def invalid(client: Client): Option[SubjectError] =
    // Restricted is checked before disabled; ClientTest expects a client that is both to report
    // SubjectRestrictedError.
    if (client.isRestricted) Some(SubjectRestrictedError(client.id))
    else if (!client.isEnabled) Some(SubjectDisabledError(client.id))
    else None

  protected def flags(client: Client): (Boolean, Boolean) = (client.isEnabled, client.isRestricted)

  /**
   * A client whose id is already stored is left as it is, and the call answers 0.
   */
  def add(client: Client): Future[Int] = affected(subjects.putIfAbsent(client.id, client).isEmpty)

  def updateHashedSecret(id: UUID, newSecret: HashedCredential): Future[Int] =
    affected(subjects.get(id).exists { client =>
      // replace with the old value writes only if the entry is unchanged since the get; if it was
      // changed or removed meanwhile, nothing is written and the answer is 0. updatedAt is
      // refreshed on success.
      subjects.replace(id, client, client.copy(hashedSecret = newSecret, updatedAt = Instant.now))
    })

  def delete(id: UUID): Future[Int] = affected(subjects.remove(id).isDefined)
}

class InMemoryTokenRepository extends TokenRepository {

  /**
   * Two tokens for one subject with the same issuedAt share a key, so the second add is refused.
   */
  private val tokens = TrieMap.empty[(UUID, Long), Token]

  /** A token is expired from its expiresAt second on, so a revoked one stops at once. */
  private def isExpired(token: Token): Boolean = token.expiresAt <= Instant.now.getEpochSecond

  def add(token: Token): Future[Int] = affected(tokens.putIfAbsent((token.idSubject, token.issuedAt), token).isEmpty)

  /**
   * Scans every token and includes expired ones.
   */
  def get(idSubject: UUID): Future[Seq[Token]] = Future.successful(tokens.values.filter(_.idSubject == idSubject).toSeq)

  def find(idSubject: UUID, issuedAt: Long): OptionT[Future, Token] =
    OptionT(Future.successful(tokens.get((idSubject, issuedAt))))

  def find(idSubject: UUID, issuedAt: Long, isExpierd: Boolean): OptionT[Future, Token] =
    // Keeps the token only when its expiry state equals the flag, so passing true finds only
    // expired tokens.
    OptionT(Future.successful(tokens.get((idSubject, issuedAt)).filter(isExpired(_) == isExpierd)))

  def updateExpiresAt(idSubject: UUID, issuedAt: Long, expiresAt: Long): Future[Int] =
    // Compare-and-replace, as in updateHashedSecret; an absent token answers 0.
    affected(tokens.get((idSubject, issuedAt)).exists { token =>
      tokens.replace((idSubject, issuedAt), token, token.copy(expiresAt = expiresAt))
    })

  def delete(idSubject: UUID, issuedAt: Long): Future[Int] = affected(tokens.remove((idSubject, issuedAt)).isDefined)

  def cleanExpiredTokens(): Future[Int] =
    // Collects the expired keys first, then removes them and counts only removals that found an
    // entry. With three expired keys, one of which is deleted concurrently, the answer is 2.
    Future.successful(tokens.collect { case (key, token) if isExpired(token) => key }.count(tokens.remove(_).isDefined))
}

class InMemoryACERepository extends ACERepository {

  private val aces = TrieMap.empty[(UUID, String, Boolean), ACE]

  private def key(ace: ACE) = (ace.idSubject, ace.keyRealm, ace.isDenied)

  /**
   * Linear scan over all entries; the order of the result is not fixed.
   */
  def find(idSubjects: Seq[UUID], keyRealm: String): Future[Seq[ACE]] =
    Future.successful(aces.values.filter(ace => ace.keyRealm == keyRealm && idSubjects.contains(ace.idSubject)).toSeq)

  def find(idSubject: UUID, keyRealm: String, isDenied: Boolean): OptionT[Future, ACE] =
    OptionT(Future.successful(aces.get((idSubject, keyRealm, isDenied))))

  /**
   * For a single subject this yields at most two entries, one allow and one deny.
   */
  def get(idSubject: UUID, keyRealm: String): Future[Seq[ACE]] = find(Seq(idSubject), keyRealm)

  /**
   * An existing entry for the same subject, realm and allow or deny blocks the add (answer 0);
   * changing it needs update.
   */
  def add(ace: ACE): Future[Int] = affected(aces.putIfAbsent(key(ace), ace).isEmpty)

  /**
   * Update never inserts: with no existing entry it answers 0.
   */
  def update(ace: ACE): Future[Int] = affected(aces.replace(key(ace), ace).isDefined)

  def delete(idSubject: UUID, keyRealm: String, isDenied: Boolean): Future[Int] =
    affected(aces.remove((idSubject, keyRealm, isDenied)).isDefined)
}
