function diff_sig = priraTia(signal, num_iter, delta_t, kappa, option)
%PRIRATIA 1-D anisotropic (Perona-Malik) diffusion of a signal.
%   diff_sig = priraTia(signal, num_iter, delta_t, kappa, option) takes num_iter steps, each adding
%   delta_t times the sum over the 2 neighbours (at distance 1) of c(d) .* d, where d is the
%   difference to the neighbour and c the conduction: exp(-(d/kappa).^2) for option 1,
%   1 ./ (1 + (d/kappa).^2) for option 2. The ends repeat the end values, and a row or column
%   signal keeps its shape.
diff_sig = double(signal(:));
num_iter = double(num_iter);
delta_t = double(delta_t);
kappa = double(kappa);
if double(option) == 1
    c = @(d) exp(-(d / kappa) .^ 2);
else
    c = @(d) 1 ./ (1 + (d / kappa) .^ 2);
end
for t = 1:num_iter
    padded = diff_sig([1 1:end end]);
    dW = padded(1:end-2) - diff_sig;
    dE = padded(3:end) - diff_sig;
    diff_sig = diff_sig + delta_t * (c(dW) .* dW + c(dE) .* dE);
end
diff_sig = reshape(diff_sig, size(signal));
end
