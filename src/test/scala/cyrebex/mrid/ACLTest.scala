/*
 * Exercises the ACL services through the shared fixture. Granting merges permissions into the one
 * entry per subject, realm and allow or deny, and revoking removes an entry once it is empty. A
 * deny overrides an allow, and a group's entries pool while the account's own entries decide last.
 * Each instance uses a fresh realm, so entries from seed or other tests cannot interfere.
 */
package cyrebex.mrid

import java.util.UUID

import ejisan.scalauthx.Permissions.{ Delete, Edit, Value, ValueSet, View }
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import cyrebex.mrid.Fixture._
import cyrebex.mrid.error.SubjectError._

class ACLTest {

  private val realm = "acl-" + UUID.randomUUID()

  private def grant(service: ACLService, id: UUID, isDenied: Boolean, permissions: Value*) =
    // Waits for the grant and returns its Either, stored ACE or error.
    await(service.grant(id, realm, isDenied, ValueSet(permissions: _*)).value)

  @Test def grantMergesAndRevokeDeletesEmptyEntries(): Unit = {
    val service = example.accountAclService
    val id      = newAccount()
    assertEquals(Right(ACE(id, realm, isDenied = false, List(View))), grant(service, id, false, View))
    // The second grant adds Edit to the existing allow entry; the next line confirms there is
    // still exactly one entry.
    assertEquals(Set(View, Edit), grant(service, id, false, Edit).map(_.permissions.toSet).toOption.get)
    assertEquals(Seq(Set(View, Edit)), await(example.aceRepo.get(id, realm)).map(_.permissions.toSet))

    assertEquals(List(Edit), await(service.revoke(id, realm, false, ValueSet(View)).value).toOption.get.permissions)
    assertEquals(Seq(List(Edit)), await(example.aceRepo.get(id, realm)).map(_.permissions))
    await(service.revoke(id, realm, false, ValueSet(Edit)).value)
    // Revoking the last permission deletes the entry instead of leaving it empty.
    assertEquals(None, await(example.aceRepo.find(id, realm, false).value))

    // An unknown account is refused and nothing is stored.
    assertEquals(Left(SubjectNotFoundError), grant(service, UUID.randomUUID(), false, View))
  }

  @Test def denyWinsOverAllow(): Unit = {
    val service = example.accountAclService
    val id      = newAccount()
    grant(service, id, false, View, Edit)
    grant(service, id, true, Edit)
    // Allow {View, Edit} minus deny {Edit} leaves {View}.
    assertEquals(Right(ValueSet(View)), await(service.attempt(id, realm, ValueSet(View)).value))
    assertEquals(Left(InsufficientPermissionError), await(service.attempt(id, realm, ValueSet(Edit)).value))
    // An empty request still succeeds and answers the effective set, {View}.
    assertEquals(Right(ValueSet(View)), await(service.attempt(id, realm, ValueSet()).value))
  }

  @Test def groupsPoolTheirEntriesAndTheAccountHasTheLastWord(): Unit = {
    val (allowing, denying) = (newAccount(), newAccount())
    val account             = newAccount(allowing, denying)
    grant(example.groupAclService, allowing, false, View, Edit, Delete)
    grant(example.groupAclService, denying, true, Edit, Delete)
    def attempt(permission: Value) =
      await(example.aclService.attempt(account, realm, ValueSet(permission)).value)

    // One group allows Edit and the other denies it, so Edit is refused.
    assertEquals(Left(InsufficientPermissionError), attempt(Edit))
    grant(example.accountAclService, account, false, Edit)
    // Groups give {View, Edit, Delete} minus {Edit, Delete} = {View}; the account's own allow of
    // Edit overrides the group deny, giving {View, Edit}.
    assertEquals(Right(ValueSet(View, Edit)), attempt(Edit))
    grant(example.accountAclService, account, true, View)
    // The account's own deny removes View even though a group allows it.
    assertEquals(Left(InsufficientPermissionError), attempt(View))
  }
}
