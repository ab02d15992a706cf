/*
 * Maps a verification type number to the ActionSpec that shows its page. Types 1, 71 and 103 are
 * built as DialogFragmentAction, every other listed type as FragmentAction, and an unknown type
 * yields null. Each action gets an anonymous FragmentDescriptor whose getFragment builds a new
 * fragment on every call, while its type id and its tag, the fragment class's simple name, stay
 * fixed. The UI setting "ignoreFaceGuide" is read on every call and picks the fragment class for
 * types 108 and 109, and the caller's Bundle reaches only type 2147483644.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBankCardFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteIDCardFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.CustomerServicesFragment;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.FaceDetectionFragment2;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment2;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.NineDiagramDialogFragment;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.ThirdPartyVerifyFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.FragmentDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于生成不同Action，用以显示不同的Fragment
 */
public final class FragmentActions {

    static {
        // Runs once, when the class is first initialized, so before the first createAction call
        // completes.
        com.meituan.android.paladin.b.a("52a3163aeb318a6609c3cab14abb285e");
    }

    /**
     * 生成一个ActionSpec
     *
     * @param type The constant of method type
     * @return ActionSpec to show the target Fragment
     */
    public static ActionSpec createAction(int type) {
        // Passes null arguments; this matters only for type 2147483644, whose FragmentAction then
        // starts from an empty Bundle and adds just the request codes.
        return createAction(type, null);
    }

    /**
     * 生成一个ActionSpec
     *
     * @param type The constant of method type
     * @param arguments The arguments for fragment
     * @return ActionSpec to show the target Fragment
     */
    public static ActionSpec createAction(int type, @Nullable Bundle arguments) {
        // Read again on every call, so a change to the UI config applies to the next action built;
        // a null settings object leaves the face guide on.
        JSONObject settings = UiConfigManager.getConfig().getSettings();
        // Default used when the key is absent, so settings without "ignoreFaceGuide" give the
        // guide pages for types 108 and 109.
        boolean showFaceGuide = true;
        if (null != settings && settings.has("ignoreFaceGuide")) {
            try {
                // The stored flag is inverted: with {"ignoreFaceGuide": true} this becomes false
                // and type 108 builds FaceDetectionLoginFragment; a value org.json cannot read as
                // a boolean throws JSONException, which is printed, and showFaceGuide stays true.
                showFaceGuide = !settings.getBoolean("ignoreFaceGuide");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every case returns at once, so there is no fall-through and the order of the cases does
        // not matter; only the two face cases look at showFaceGuide.
        switch (type) {
            // SMS page, shown through FragmentAction; its launch opens YodaConfirmActivity with
            // type id 4 instead of showing the page in the calling activity.
            case 4:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    // A new instance on every call, so two shows of the same type never share one
                    // fragment object.
                    public BaseFragment newFragment() {
                        return new SmsFragment();
                    }

                    @Override
                    public int getTypeId() {
                        // Must match the case value, since FragmentAction.launch passes this id to
                        // YodaConfirmActivity.
                        return 4;
                    }

                    @Override
                    public String getTag() {
                        // FragmentAction hands this tag to FragmentStackManager, and
                        // DialogFragmentAction uses it to find and remove an earlier copy before
                        // showing a new one.
                        return SmsFragment.class.getSimpleName();
                    }
                });

            // Password page, built like type 4 with type id 18.
            case 18:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new PwdFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 18;
                    }

                    @Override
                    public String getTag() {
                        return PwdFragment.class.getSimpleName();
                    }
                });

            // Slider check, one of the three types built as a dialog action, so launching it shows
            // the fragment over the caller's own activity rather than opening YodaConfirmActivity.
            case 71:
                return new DialogFragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseDialogFragment newFragment() {
                        return new SliderDialogFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 71;
                    }

                    @Override
                    public String getTag() {
                        return SliderDialogFragment.class.getSimpleName();
                    }
                });

            // Voice page, built like type 4 with type id 40.
            case 40:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new VoiceFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 40;
                    }

                    @Override
                    public String getTag() {
                        return VoiceFragment.class.getSimpleName();
                    }
                });

            // Voiceprint page, built like type 4 with type id 106.
            case 106:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new VoicePrintVerifyFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 106;
                    }

                    @Override
                    public String getTag() {
                        return VoicePrintVerifyFragment.class.getSimpleName();
                    }
                });

            // Captcha dialog; a switch raised from it comes back to this method through the
            // wrapper listener in DialogFragmentAction.launch, with the same mode and activity.
            case 1:
                return new DialogFragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseDialogFragment newFragment() {
                        return new CaptchaDialogFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 1;
                    }

                    @Override
                    public String getTag() {
                        return CaptchaDialogFragment.class.getSimpleName();
                    }
                });

            // Plain page action for type 97, built like type 4.
            case 97:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new MerchantTradeNumber();
                    }

                    @Override
                    public int getTypeId() {
                        return 97;
                    }

                    @Override
                    public String getTag() {
                        return MerchantTradeNumber.class.getSimpleName();
                    }
                });

            // Third dialog type, 103; like types 1 and 71 it keeps one fragment per tag in the
            // caller's fragment manager.
            case 103:
                return new DialogFragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseDialogFragment newFragment() {
                        return new NineDiagramDialogFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 103;
                    }

                    @Override
                    public String getTag() {
                        return NineDiagramDialogFragment.class.getSimpleName();
                    }
                });

            // With the guide on, which is the default, FaceDetectionFragment is built; with
            // "ignoreFaceGuide" set to true the code goes on to FaceDetectionLoginFragment below.
            case 108:
                if (showFaceGuide) {
                    return new FragmentAction(new FragmentDescriptor() {
                        @Override
                        public Object getFragment() {
                            return newFragment();
                        }

                        public BaseFragment newFragment() {
                            return new FaceDetectionFragment();
                        }

                        @Override
                        public int getTypeId() {
                            return 108;
                        }

                        @Override
                        public String getTag() {
                            return FaceDetectionFragment.class.getSimpleName();
                        }
                    });
                }
                // Reached only when the guide is off; this descriptor reports type id 108 and the
                // FaceDetectionFragment tag, the same as the guide branch.
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new FaceDetectionLoginFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 108;
                    }

                    @Override
                    public String getTag() {
                        // Both branches give the same tag, so the stack manager sees one page for
                        // type 108 whichever class is built.
                        return FaceDetectionFragment.class.getSimpleName();
                    }
                });

            // Same choice as type 108: FaceDetectionFragment2 with the guide on,
            // FaceDetectionLoginFragment2 with it off.
            case 109:
                if (showFaceGuide) {
                    return new FragmentAction(new FragmentDescriptor() {
                        @Override
                        public Object getFragment() {
                            return newFragment();
                        }

                        public BaseFragment newFragment() {
                            return new FaceDetectionFragment2();
                        }

                        @Override
                        public int getTypeId() {
                            return 109;
                        }

                        @Override
                        public String getTag() {
                            return FaceDetectionFragment2.class.getSimpleName();
                        }
                    });
                }
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new FaceDetectionLoginFragment2();
                    }

                    @Override
                    public int getTypeId() {
                        return 109;
                    }

                    @Override
                    public String getTag() {
                        // As for type 108, both branches share the FaceDetectionFragment2 tag and
                        // type id 109.
                        return FaceDetectionFragment2.class.getSimpleName();
                    }
                });

            // Equals Integer.MAX_VALUE, the type DialogFragmentAction passes for any list switch,
            // so every list switch raised from a dialog ends here at ConfirmListFragment.
            case 2147483647:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new ConfirmListFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return Integer.MAX_VALUE;
                    }

                    @Override
                    public String getTag() {
                        return ConfirmListFragment.class.getSimpleName();
                    }
                });

            // Customer service page with type id 2147483646, built like type 4.
            case 2147483646:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CustomerServicesFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 2147483646;
                    }

                    @Override
                    public String getTag() {
                        return CustomerServicesFragment.class.getSimpleName();
                    }
                });

            // Phone completion page, type id 87.
            case 87:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CompletePhoneFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 87;
                    }

                    @Override
                    public String getTag() {
                        return CompletePhoneFragment.class.getSimpleName();
                    }
                });

            // Name completion page, type id 100.
            case 100:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CompleteNameFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 100;
                    }

                    @Override
                    public String getTag() {
                        return CompleteNameFragment.class.getSimpleName();
                    }
                });

            // Birthday completion page, type id 89.
            case 89:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CompleteBirthdayFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 89;
                    }

                    @Override
                    public String getTag() {
                        return CompleteBirthdayFragment.class.getSimpleName();
                    }
                });

            // ID card completion page, type id 110.
            case 110:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CompleteIDCardFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 110;
                    }

                    @Override
                    public String getTag() {
                        return CompleteIDCardFragment.class.getSimpleName();
                    }
                });

            // Bank card completion page, type id 111.
            case 111:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new CompleteBankCardFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 111;
                    }

                    @Override
                    public String getTag() {
                        return CompleteBankCardFragment.class.getSimpleName();
                    }
                });

            // Info error page with type id 2147483642, built like type 4 with no caller arguments.
            case 2147483642:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new InfoErrorFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 2147483642;
                    }

                    @Override
                    public String getTag() {
                        return InfoErrorFragment.class.getSimpleName();
                    }
                });

            case 2147483644:
                // Only this type forwards the caller's arguments. FragmentAction writes the
                // request codes into a copy of that Bundle, so the caller's Bundle stays as it is.
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    // Each fragment gets its own copy of the stored arguments with the request
                    // codes written over it, so a second show does not see codes left by the
                    // first.
                    public BaseFragment newFragment() {
                        return new YodaWebViewFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 2147483644;
                    }

                    @Override
                    public String getTag() {
                        return YodaWebViewFragment.class.getSimpleName();
                    }
                }, arguments);

            // Purchase history page, type id 69.
            case 69:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new HistoryBoughtFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 69;
                    }

                    @Override
                    public String getTag() {
                        return HistoryBoughtFragment.class.getSimpleName();
                    }
                });

            // Address history page, type id 79.
            case 79:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new HistoryAddressFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 79;
                    }

                    @Override
                    public String getTag() {
                        return HistoryAddressFragment.class.getSimpleName();
                    }
                });
            // Third-party verification page, type id 122; like every case but 2147483644, it
            // ignores the caller's Bundle.
            case 122:
                return new FragmentAction(new FragmentDescriptor() {
                    @Override
                    public Object getFragment() {
                        return newFragment();
                    }

                    public BaseFragment newFragment() {
                        return new ThirdPartyVerifyFragment();
                    }

                    @Override
                    public int getTypeId() {
                        return 122;
                    }

                    @Override
                    public String getTag() {
                        return ThirdPartyVerifyFragment.class.getSimpleName();
                    }
                });
            // Any other type gives null; DialogFragmentAction.onFragmentSwitch checks for this and
            // drops the switch, and any other caller has to check too before calling launch or
            // showFragment.
            default:
                return null;
        }
    }

}
