package com.github.florent37.runtimepermission

/**
 * Stand-in for the runtime-permission library's result (florent37 runtime-permission, not on
 * Maven Central): the permissions of one request that the user did not grant.
 */
class PermissionResult(val denied: List<String>)
