/*
 * Implements m_2 through a shared INSTANCE whose a returns the given resource unchanged and whose
 * b adds nothing to the digest.
 */
package app.compat2;

import U3.m_2;

import W3.w_2;

import android.content.Context;

import java.security.MessageDigest;

public final class PassThroughTransformation
        implements m_2
{

        public static final PassThroughTransformation INSTANCE =
                new PassThroughTransformation ();

        @Override
        public w_2 a (
                Context context,
                w_2 resource,
                int outWidth,
                int outHeight)
        {
                return resource;
        }

        @Override
        public void b (MessageDigest messageDigest)
        {}

}
