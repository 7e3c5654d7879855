package modules

import app.rules.di.SignatureModule
import dagger.Module

/**
 * The module SignatureExampleFragment hands to DaggerSignatureComponent; its bindings come from
 * SignatureModule.
 */
@Module(includes = [SignatureModule::class])
class ActionsModule
