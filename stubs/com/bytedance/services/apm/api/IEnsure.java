// Stand-in for the APM service's ensure interface (see README).
package com.bytedance.services.apm.api;

public interface IEnsure {
}
